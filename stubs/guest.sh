#!/bin/sh
# Stand-in for the guest executable in nativeLibraryDir: the GPU probe (one argument) and the guest (runtime dir, library dir, mode).
if [ "$#" -lt 2 ]; then
    echo "probe ok"
    exit 0
fi
echo "guest started in $1"
while IFS= read -r line; do
    echo "guest got: $line"
done
echo "guest stdin closed"
exit 0
