/**
 * Holds three static int tables and some shared counters, and builds a resource's bytes with
 * marker occurrences swapped for replacement bytes. getPatchedBytes reads the resource by code. It
 * picks a replacement set only when code minus codeBase is 86, then scans the source for
 * ResourceStore's marker and writes a new array in which the first matches, in order, become the
 * replacements. When no set applies, nothing matches, or an input is null or empty, the source
 * array itself is returned. Changing codeBase shifts which code gets patched.
 */
public final class DataPatcher {

    /**
     * Each of the three tables is jagged, with rows of differing length, and holds only values
     * from 0 to 35.
     */
    public static int[][] KEY_TABLE_1 = {
        {2, 8, 14, 20, 26, 32},
        {1, 7, 13, 19, 25, 26, 27, 28},
        {1, 7, 13, 19, 25, 26, 27, 28, 22, 16, 10, 9},
        {23, 21, 18, 12, 6, 9, 15, 33},
        {23, 22, 20, 32, 34, 10, 8, 2},
        {22, 20, 19, 18, 30, 31, 32, 14, 2, 3, 15, 13},
        {1, 7, 13, 25, 31, 33, 34, 16, 15, 21, 27},
        {12, 13, 19, 21, 9, 8, 14, 16, 22, 23},
        {11, 17, 14, 2, 4, 10, 28, 27, 26, 24, 1, 13, 31, 30},
        {11, 8, 14, 20, 26, 28, 22, 21, 15, 12, 6, 0, 1, 2},
        {0, 12, 15, 16, 17, 5, 3, 9, 27, 29, 23, 18, 24, 26, 2},
        {6, 12, 18, 24, 25, 7, 8, 14, 20, 26, 28, 29, 23, 17, 11, 10},
        {0, 6, 12, 18, 21, 23, 29, 28, 26, 24, 30, 33, 35, 17, 11, 5},
        {6, 10, 16, 15, 14, 2, 3, 5, 23, 29, 28, 26, 25, 13, 12},
        {0, 1, 2, 26, 29, 17, 5, 4, 22, 34, 33, 21, 19, 13, 7, 6},
        {0, 1, 2, 3, 4, 5, 11, 17, 15, 12, 18, 21, 27, 26, 25, 31},
        {0, 1, 2, 4, 5, 17, 15, 14, 12, 6, 7, 25, 28, 34, 33, 30},
        {0, 1, 4, 5, 23, 22, 34, 33, 21, 20, 18, 12},
        {0, 6, 30, 32, 35, 11, 5, 2, 14, 13},
        {0, 4, 10, 8, 14, 26, 27, 28, 16, 12, 24, 30, 34, 35}
    };

    public static int[][] KEY_TABLE_2 = {
        {7, 9, 27, 33, 35, 23, 5, 4, 10, 16, 22, 20, 2, 0, 12, 18, 19, 31},
        {14, 2, 3, 15, 21, 33, 32, 30, 18, 20, 23, 17, 12, 0, 5, 35, 34, 28, 10, 7, 25},
        {29, 17, 14, 2, 3, 21, 27, 25, 13, 7, 10, 22, 18, 0, 5, 11, 35, 32, 30},
        {35, 17, 5, 3, 15, 14, 20, 21, 22, 10, 8, 6, 18, 24, 28, 34, 33, 31, 13, 1},
        {15, 17, 5, 2, 26, 27, 29, 35, 33, 31, 30, 24, 25, 19, 13, 12, 6, 10, 22, 18, 0},
        {21, 15, 9, 11, 17, 16, 14, 20, 22, 4, 2, 0, 12, 30, 32, 34, 28, 27, 25, 19, 7},
        {13, 7, 11, 5, 3, 15, 16, 22, 21, 27, 25, 19, 20, 23, 29, 35, 33, 30, 12, 0},
        {27, 9, 11, 17, 23, 20, 14, 16, 28, 25, 19, 7, 6, 0, 3, 5, 35, 32, 30},
        {20, 8, 2, 3, 15, 21, 33, 35, 23, 18, 30, 31, 13, 17, 5, 0, 6, 10, 28, 26},
        {21, 20, 32, 33, 27, 15, 16, 4, 1, 13, 25, 29, 17, 11, 8, 6, 18, 30, 34},
        {15, 9, 10, 22, 23, 5, 3, 21, 19, 18, 6, 7, 8, 26, 29, 35, 33, 31, 13, 1},
        {22, 10, 9, 3, 5, 17, 15, 33, 32, 30, 18, 6, 8, 14, 20, 23, 29, 28, 25, 19, 1},
        {20, 14, 8, 9, 21, 27, 24, 12, 16, 17, 5, 3, 1, 19, 23, 29, 35, 32, 30, 6},
        {8, 2, 3, 15, 16, 10, 11, 5, 0, 12, 13, 25, 28, 22, 21, 33, 30, 18, 20, 23},
        {18, 12, 0, 2, 3, 5, 17, 23, 35, 33, 21, 15, 14, 13, 7, 10, 28, 25, 19, 20, 32},
        {20, 14, 15, 17, 11, 10, 28, 26, 25, 1, 3, 5, 29, 35, 32, 30, 24, 12, 6, 9, 21},
        {25, 19, 7, 10, 22, 28, 29, 19, 5, 3, 15, 21, 20, 14, 2, 0, 12, 24, 30, 31, 34},
        {4, 5, 17, 29, 26, 20, 14, 16, 22, 34, 33, 9, 3, 2, 0, 12, 18, 30, 31, 25, 7},
        {13, 7, 8, 10, 16, 22, 28, 27, 25, 19, 20, 14, 15, 3, 5, 17, 35, 30, 6},
        {3, 4, 10, 34, 32, 30, 18, 20, 21, 23, 17, 11, 8, 14, 13, 7, 1, 0, 12, 15, 27}
    };

    public static int[][] KEY_TABLE_3 = {
        {27, 21, 9, 3, 4, 5, 17, 23, 35, 34, 22, 16, 10, 8, 6, 12, 13, 14, 26, 32, 30, 24, 25, 19, 1},
        {16, 10, 9, 7, 13, 14, 2, 3, 15, 17, 5, 0, 12, 18, 30, 32, 20, 21, 27, 33, 35, 23, 19, 25, 28},
        {23, 17, 5, 3, 9, 10, 16, 22, 28, 29, 35, 34, 32, 20, 14, 13, 12, 0, 2, 8, 7, 31, 30, 18, 21, 27},
        {14, 8, 2, 4, 10, 22, 23, 17, 15, 27, 28, 34, 33, 31, 19, 20, 26, 24, 12, 13, 7, 11, 35, 30, 0},
        {21, 15, 9, 10, 16, 17, 5, 2, 8, 7, 13, 14, 20, 22, 28, 27, 25, 19, 23, 35, 32, 30, 18, 12, 0},
        {9, 11, 5, 4, 16, 22, 28, 26, 14, 2, 0, 12, 24, 30, 31, 33, 35, 23, 17, 15, 21, 19, 7},
        {26, 8, 9, 10, 4, 5, 11, 29, 28, 22, 16, 15, 27, 25, 19, 13, 7, 6, 12, 24, 30, 31, 1},
        {10, 28, 29, 23, 17, 15, 3, 2, 20, 32, 30, 18, 0, 5, 35, 33, 27, 25, 19, 13, 7},
        {20, 8, 10, 22, 18, 6, 0, 1, 7, 13, 15, 3, 5, 17, 29, 35, 33, 27, 25, 31, 30},
        {11, 5, 4, 16, 28, 34, 35, 23, 21, 19, 13, 7, 1, 3, 15, 33, 31, 30, 18, 6, 8, 14},
        {26, 20, 14, 8, 2, 3, 4, 5, 11, 17, 15, 12, 18, 19, 22, 10, 7, 31, 33, 35, 29, 28, 24, 0},
        {9, 3, 5, 11, 17, 35, 32, 20, 14, 15, 27, 25, 24, 12, 16, 22, 19, 7, 1, 2, 8, 6, 30},
        {13, 7, 8, 2, 3, 4, 16, 15, 21, 23, 11, 6, 18, 20, 26, 32, 30, 0, 5, 35, 34, 28, 25},
        {14, 2, 4, 16, 13, 19, 21, 27, 25, 7, 9, 11, 23, 29, 28, 34, 33, 30, 18, 12, 0},
        {28, 16, 10, 8, 20, 21, 23, 35, 32, 31, 25, 13, 1, 3, 5, 17, 15, 27, 26, 24, 18, 6},
        {10, 11, 5, 2, 0, 12, 13, 7, 8, 9, 21, 19, 25, 31, 33, 34, 35, 23, 17, 16, 14, 26},
        {33, 27, 21, 9, 7, 1, 2, 4, 16, 17, 5, 0, 12, 14, 20, 18, 30, 32, 35, 29, 28, 25},
        {15, 9, 11, 23, 35, 32, 30, 24, 6, 8, 20, 21, 22, 4, 2, 1, 13, 19, 25, 27, 28},
        {28, 22, 16, 17, 5, 3, 9, 15, 33, 34, 35, 23, 20, 14, 8, 2, 1, 7, 13, 31, 32, 26, 24, 18, 6},
        {1, 2, 3, 5, 11, 17, 23, 35, 33, 21, 20, 19, 13, 14, 26, 32, 31, 7, 9, 10, 16, 28, 24, 18, 12, 0}
    };

    public static int lastKeyA = -1;
    public static int lastKeyB = -1;
    public static int pendingCount = 0;
    public static int patchDepth = 0;
    public static int patchOffset = 0;
    /**
     * Subtracted from the code before the switch in getPatchedBytes, so with codeBase 100 the
     * version replacement applies to code 186.
     */
    public static int codeBase = 0;
    public static int lastMode = -1;

    // Loads a resource and substitutes each occurrence of the marker
    // sequence with the matching replacement bytes, if any are defined.
    public static byte[] getPatchedBytes(int code) {
        // source may be null; every path then returns null.
        byte[] source = ResourceStore.readResource(code);
        // Stays null for every code except the one case below, and a null set makes the method
        // return the raw resource.
        byte[][] replacements = null;
        switch(code - codeBase) {
        case 86:
            // The app's version property becomes the single replacement, with the literal as
            // fallback when the property is missing; getBytes uses the platform default charset.
            String version = CMIDlet.midlet.getAppProperty("MIDlet-Version");
            replacements = new byte[][] { version != null ? version.getBytes()
                    : "1.0.0".getBytes(), };
            break;
        }
        if(replacements != null) {
            byte[] marker = ResourceStore.marker;
            // A null source, a missing or empty marker, or an empty replacement list all end in
            // returning source unchanged.
            if(source != null && marker != null && marker.length != 0
                    && replacements.length != 0) {
                // First pass: measures the output length and records where each replacement starts
                // in the output, without copying anything.
                int matchLen = 0;
                // One slot per possible non-overlapping match, plus one; a 10-byte source with a
                // 3-byte marker gives 4 slots.
                int[] offsets = new int[source.length / marker.length + 1];
                int replCount = 0;
                // Output index kept in step with pos and adjusted at each match.
                int outPos = 0;
                for(int pos = 0; pos < source.length; pos++, outPos++) {
                    if(source[pos] == marker[matchLen]) {
                        matchLen++;
                    } else {
                        // After a partial match fails, both positions rewind to where it began,
                        // and the loop increment resumes one byte later, so a marker starting
                        // inside the failed partial match is still found.
                        pos -= matchLen;
                        outPos -= matchLen;
                        matchLen = 0;
                    }
                    // Worked example: source abXYc, marker XY, one replacement 123. The match
                    // completes at pos 3 with outPos 3. Subtracting 2 gives 1, so the offset is 2,
                    // where XY began. Adding 3 gives 4, and the break adds 5 minus 3 for a total
                    // of 6, the length of ab123c.
                    if(matchLen == marker.length) {
                        outPos -= matchLen;
                        // outPos still indexes the last marker byte here, so subtracting the
                        // marker length and adding one lands on the marker's first output index.
                        offsets[replCount] = outPos + 1;
                        // A null replacement deletes the marker and inserts nothing.
                        if(replacements[replCount] != null) {
                            outPos += replacements[replCount].length;
                        }
                        matchLen = 0;
                        // Only as many matches as there are replacements are substituted. Once
                        // they are used up, the tail length is added to finish the total, and
                        // because outPos was an index rather than a count this also supplies the
                        // missing one; later occurrences stay untouched.
                        if(++replCount == replacements.length) {
                            outPos += source.length - pos;
                            break;
                        }
                    }
                }
                if(replCount <= 0) {
                    return source;
                }
                // Second pass: copies the unchanged stretches and the replacements into an array
                // of exactly the measured size.
                byte[] patched = new byte[outPos];
                int outIdx = 0;
                int srcIdx = 0;
                for(int r = 0; r < replCount; r++) {
                    // Offsets are output positions, so the gap between outIdx and the next offset
                    // is how many untouched source bytes to copy; in the example, ab goes before
                    // 123.
                    if(outIdx < offsets[r]) {
                        int chunk = offsets[r] - outIdx;
                        System.arraycopy(source, srcIdx, patched, outIdx, chunk);
                        srcIdx += chunk;
                        outIdx = offsets[r];
                    }
                    if(replacements[r] != null) {
                        System.arraycopy(replacements[r], 0, patched, outIdx,
                                replacements[r].length);
                        outIdx += replacements[r].length;
                    }
                    // Skips the marker in the source whatever was written in its place.
                    srcIdx += marker.length;
                }
                // Copies what follows the last substituted marker, c in the example.
                if(outIdx < patched.length) {
                    System.arraycopy(source, srcIdx, patched, outIdx,
                            patched.length - outIdx);
                }
                return patched;
            }
            return source;
        } else {
            return source;
        }
    }
}
