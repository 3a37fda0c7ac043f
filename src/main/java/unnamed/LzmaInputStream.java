/*
 * Decompresses a stream of chunks, each opened by a control byte, into a sliding window and copies
 * the window's new bytes to callers. readChunkHeader parses one control byte and its size fields
 * and resets the window or decoder state as that byte demands; for a compressed chunk it also
 * reads the whole payload into the chunk buffer. read then fills the window, either by copying raw
 * bytes from input or by running lzmaDecoder, until remaining reaches zero, and then calls
 * readChunkHeader again. Window and chunk buffers come from the BufferProvider and go back to it
 * at end of stream or on close. The first I/O failure is kept and thrown again by every later read
 * or available call.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public final class LzmaInputStream extends InputStream {
   public final BufferProvider dictionary;
   public DataInputStream input;
   public BufferedRangeDecoder chunkState;
   public LzWindow window;
   public LzmaChunkDecoder lzmaDecoder;
   public int remaining = 0;
   public boolean lzmaChunk = false;
   public boolean expectDictReset = true;
   public boolean needProperties = true;
   public boolean endReached = false;
   public IOException pendingException = null;
   public final byte[] singleByte = new byte[1];

   public LzmaInputStream(InputStream in, int dictSize, BufferProvider bp) {
      Objects.requireNonNull(in);
      this.dictionary = bp;
      this.input = new DataInputStream(in);
      BufferedRangeDecoder chunkDecoder = new BufferedRangeDecoder();
      chunkDecoder.range = 0;
      chunkDecoder.code = 0;
      // A chunk holds at most 65536 compressed bytes (a 16-bit field plus one), 5 of which are
      // header bytes read separately, leaving 65531 for this buffer; pos set to the buffer's
      // length marks it as empty.
      byte[] b = bp.allocate(0xFFFB);
      chunkDecoder.buffer = b;
      chunkDecoder.pos = b.length;
      this.chunkState = chunkDecoder;
      this.window = new LzWindow(validateDictSize(dictSize), bp);
   }

   public static int validateDictSize(int dictSize) {
      // The upper bound is Integer.MAX_VALUE minus 15, so adding 15 cannot overflow; the size is
      // rounded up to a multiple of 16, e.g. 5000 gives 5015 & -16 = 5008.
      if (dictSize >= 4096 && dictSize <= 2147483632) {
         return dictSize + 15 & -16;
      }

      WindowInsetsApplier.throwIllegalArgument(ByteStrings.appendNumber(dictSize, "Unsupported dictionary size "));
      return 0;
   }

   public final void readChunkHeader() throws IOException {
      int status = this.input.readUnsignedByte();
      // Control byte 0 ends the stream; the buffers are released here once, and the null window
      // keeps close from releasing them a second time.
      if (status == 0) {
         this.endReached = true;
         if (this.window != null) {
            this.dictionary.release(this.window.buffer);
            this.window = null;
            byte[] temp = (byte[])this.chunkState.buffer;
            this.dictionary.release(temp);
            this.chunkState = null;
         }

      } else {
         // Bytes 1 and 224-255 reset the dictionary by emptying the window, and they demand new
         // properties; until one of them is seen, expectDictReset makes any other chunk an error,
         // so the first chunk must reset.
         if (status >= 224 || status == 1) {
            this.needProperties = true;
            this.expectDictReset = false;
            LzWindow w = this.window;
            w.pos = 0;
            w.windowPos = 0;
            w.windowFull = 0;
            w.windowEnd = 0;
            w.buffer[w.bufferSize - 1] = 0;
         } else if (this.expectDictReset) {
            throw new DataFormatException();
         }

         // Bytes 128-255 mark a compressed chunk; the low 5 bits and the next 16-bit field give
         // the uncompressed length minus one, e.g. 0x85 with 0x1234 gives (5 << 16) + 4660 + 1 =
         // 332341. The following 16-bit field plus one counts its compressed bytes.
         if (status >= 128) {
            this.lzmaChunk = true;
            this.remaining = (status & 31) << 16;
            this.remaining = this.remaining + this.input.readUnsignedShort() + 1;
            int uncompSize = this.input.readUnsignedShort() + 1;
            if (status >= 192) {
               this.needProperties = false;
               int props = this.input.readUnsignedByte();
               if (props > 224) {
                  throw new DataFormatException();
               }

               // props = (pb * 5 + lp) * 9 + lc
               int pb = props / 45;
               props -= 45 * pb;
               int lp = props / 9;
               int lc = props - 9 * lp;
               // E.g. props 93 gives pb 2 with 3 left over, so lp 0 and lc 3; 224 is the largest
               // encoding, with pb 4, lp 4 and lc 8.
               if (lc + lp > 4) {
                  throw new DataFormatException();
               }

               this.lzmaDecoder = new LzmaChunkDecoder(this.window, this.chunkState, lc, lp, pb);
            } else {
               // Bytes 128-191 reuse the properties already in force, so they fail if there are
               // none; 160-191 also reset the decoder state, while 128-159 continue it.
               if (this.needProperties) {
                  throw new DataFormatException();
               }

               if (status >= 160) {
                  this.lzmaDecoder.resetState();
               }
            }

            // The first 5 compressed bytes are a zero byte and the 4-byte initial code for the
            // range decoder, so a shorter chunk cannot be valid.
            if (uncompSize < 5) {
               throw new DataFormatException();
            }

            if (this.input.readUnsignedByte() != 0) {
               throw new DataFormatException();
            }

            this.chunkState.code = this.input.readInt();
            this.chunkState.range = -1;
            // the remaining compressed bytes go to the end of the buffer
            int dataSize = uncompSize - 5;
            byte[] data = (byte[])this.chunkState.buffer;
            // Because the data ends exactly at the buffer's end, read can confirm the decoder
            // consumed the whole chunk by checking that pos equals the buffer length.
            this.chunkState.pos = data.length - dataSize;
            this.input.readFully(data, this.chunkState.pos, dataSize);
         } else {
            // Uncompressed chunks use only control bytes 1 and 2, so 3-127 are invalid; the 16-bit
            // length plus one is the number of bytes to copy.
            if (status > 2) {
               throw new DataFormatException();
            }

            this.lzmaChunk = false;
            this.remaining = this.input.readUnsignedShort() + 1;
         }

      }
   }

   @Override
   public final int read() {
      return this.read(this.singleByte, 0, 1) == -1 ? -1 : this.singleByte[0] & 0xFF;
   }

   @Override
   public final int read(byte[] buf, int off, int len) {
      try {
         // The sum check also rejects an off + len that overflows to a negative int.
         if (off >= 0 && len >= 0 && off + len >= 0 && off + len <= buf.length) {
            if (len == 0) {
               return 0;
            } else if (this.input == null) {
               throw new ArchiveException("Stream closed");
            } else if (this.pendingException != null) {
               throw this.pendingException;
            } else if (this.endReached) {
               return -1;
            } else {
               int size = 0;

               while (len > 0) {
                  try {
                     // A new header is read only after the previous chunk's output has been fully
                     // handed out; at end of stream the call returns the bytes already copied, or
                     // -1 if there are none.
                     if (this.remaining == 0) {
                        this.readChunkHeader();
                        if (this.endReached) {
                           return size == 0 ? -1 : size;
                        }
                     }

                     int copySizeMax = Math.min(this.remaining, len);
                     LzWindow w = this.window;
                     if (!this.lzmaChunk) {
                        // uncompressed chunk: copy straight into the window
                        int copySize = Math.min(w.bufferSize - w.windowPos, copySizeMax);
                        this.input.readFully(w.buffer, w.windowPos, copySize);
                        w.windowPos += copySize;
                        if (w.windowFull < w.windowPos) {
                           w.windowFull = w.windowPos;
                        }
                     } else {
                        // windowEnd stops decoding at the buffer's end or once this call has all
                        // the bytes it may take, whichever comes first, so a single pass never
                        // wraps the window.
                        if (w.bufferSize - w.windowPos <= copySizeMax) {
                           w.windowEnd = w.bufferSize;
                        } else {
                           w.windowEnd = w.windowPos + copySizeMax;
                        }

                        this.lzmaDecoder.decode();
                     }

                     // The bytes between pos and windowPos are the ones this pass produced;
                     // windowPos wraps to 0 only after they have been located, and pos follows it
                     // so the next pass starts at the wrap.
                     LzWindow out = this.window;
                     int start = out.pos;
                     int copiedSize = out.windowPos - start;
                     if (out.windowPos == out.bufferSize) {
                        out.windowPos = 0;
                     }

                     System.arraycopy(out.buffer, start, buf, off, copiedSize);
                     out.pos = out.windowPos;
                     off += copiedSize;
                     len -= copiedSize;
                     size += copiedSize;
                     this.remaining -= copiedSize;
                     // When a chunk ends, every compressed byte must have been consumed, the range
                     // code must be 0 and no match may still be pending; otherwise the data is
                     // rejected.
                     if (this.remaining == 0 && (this.chunkState.pos != ((byte[])this.chunkState.buffer).length || this.chunkState.code != 0 || this.window.remainingLen > 0)) {
                        throw new DataFormatException();
                     }
                  } catch (IOException e) {
                     // The failure is kept so that every later read and available throws it again
                     // rather than resuming in the middle of a chunk.
                     this.pendingException = e;
                     throw e;
                  }
               }

               return size;
            }
         } else {
            throw new IndexOutOfBoundsException();
         }
      } catch (Throwable t) {
         // This read declares no checked exceptions, so sneakyThrow passes IOException and the
         // others through unchanged.
         throw sneakyThrow(t);
      }
   }

   @Override
   public final int available() {
      try {
         if (this.input == null) {
            throw new ArchiveException("Stream closed");
         } else if (this.pendingException != null) {
            throw this.pendingException;
         } else {
            // A compressed chunk's payload is already fully buffered, so all of its remaining
            // output can be produced without touching input; raw chunks are limited by what input
            // has ready.
            return this.lzmaChunk ? this.remaining : Math.min(this.remaining, this.input.available());
         }
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   @Override
   public final void close() throws IOException {
      if (this.input != null) {
         if (this.window != null) {
            this.dictionary.release(this.window.buffer);
            this.window = null;
            byte[] temp = (byte[])this.chunkState.buffer;
            this.dictionary.release(temp);
            this.chunkState = null;
         }

         try {
            this.input.close();
         } finally {
            // input is cleared even if closing it throws, so later calls report the stream as
            // closed and a second close does nothing.
            this.input = null;
         }

      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
