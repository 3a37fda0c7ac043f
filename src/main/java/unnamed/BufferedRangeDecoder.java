/*
 * Binary range decoder reading from a byte array. decodeBit decodes one bit against an adaptive
 * 11-bit probability and updates that probability; the tree methods chain such bits into symbols,
 * and decodeDirectBits reads bits at fixed even odds. All the methods share range, code and pos,
 * and after each bit normalize pulls in one byte when the range falls below 2^24.
 */
package unnamed;

public final class BufferedRangeDecoder {
    public int range;
    public int code;
    public Object buffer;
    public int pos;

    public final void normalize() {
        if ((range & 0xFF000000) == 0) {
            code = (code << 8) | (((byte[]) buffer)[pos++] & 0xFF);
            range <<= 8;
        }
    }

    public final int decodeBit(short[] probs, int index) {
        int prob = probs[index];
        int bound = (range >>> 11) * prob;
        int bit;
        // Flipping the sign bit of both sides makes this signed comparison act as an unsigned one.
        if ((code ^ 0x80000000) < (bound ^ 0x80000000)) {
            range = bound;
            // A probability moves one thirty-second of the way toward 2048 after a 0 and toward 0
            // after a 1; from 1024, a 0 gives 1024 + 32 = 1056.
            probs[index] = (short) (prob + ((2048 - prob) >>> 5));
            bit = 0;
        } else {
            range -= bound;
            code -= bound;
            probs[index] = (short) (prob - (prob >>> 5));
            bit = 1;
        }
        normalize();
        return bit;
    }

    public final int decodeTree(short[] probs, int offset, int bits) {
        int symbol = 1;
        for (int i = 0; i < bits; i++) symbol = (symbol << 1) | decodeBit(probs, offset + symbol);
        // symbol starts at 1 as the tree root, so subtracting 1 << bits drops that marker; with 3
        // bits decoded as 1, 0, 1, symbol is binary 1101 = 13, and 13 - 8 = 5.
        return symbol - (1 << bits);
    }

    public final int decodeReverseTree(short[] probs, int offset, int bits) {
        int m = 1;
        int symbol = 0;
        for (int i = 0; i < bits; i++) {
            int bit = decodeBit(probs, offset + m);
            m = (m << 1) | bit;
            symbol |= bit << i;
        }
        return symbol;
    }

    public final int decodeDirectBits(int bits) {
        int result = 0;
        for (int i = 0; i < bits; i++) {
            range >>>= 1;
            code -= range;
            // t is -1 when code went negative, giving bit 0 and adding range back; otherwise t is
            // 0 and the bit is 1.
            int t = code >> 31;
            code += range & t;
            result = (result << 1) + t + 1;
            normalize();
        }
        return result;
    }
}
