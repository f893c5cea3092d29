/*
 * Starts the secure runtime on a worker thread and publishes the outcome. run picks explicit or
 * default memory sizes from the owner's memory configuration and starts the runtime with the
 * owner's buffers and length arrays. It then takes the owner's crypto key from a one-element
 * buffer list, according to the runtime's crypto mode. A non-negative result applies the app
 * configuration's networking setting, and a negative one is mapped to an error report. The result
 * is then broadcast in an intent kept on the owner and passed to the owner's result handler,
 * unless a VGException is raised first, which is reported instead.
 */
package com.caldefen.android;

import android.content.Intent;

import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.vguard.MemoryConfiguration;
import com.caldefen.android.vguard.VGException;

import vkey.android.vos.VosWrapper;

final class VGuardInitTask implements Runnable {

    private VGuardCore owner;
    /**
     * Bytes handed unchanged to the runtime start call on either memory path.
     */
    private byte[] payload;
    private static final byte[] encodedStrings = {75, 18, -44, -82, -72, 59, 15, -19, 18, -13, -67, 68, 16, 8, -8, 5, -4, -78, 78, 3,
            -10, 2, -42, -25, 36, 16, 8, -8, 5, -4, 17, -17, 3, -10, 2, 27, -16, 2, 4, -4, -11, 12, -10, -5, 21, -74,
            52, 14, -9, 15, -2, -5, -4, -53, 73, -14, 15, -19, 18, -13, -53, 41, -6, 5, 13, -12, -12, -3, 4, 22, 48, 8,
            -8, 5, -4, 35, -12, -68, 87, -72, 67, 5, -82, 70, 14, 1, -55, -25, 87, -72, 67, 5, -82, 84, 2, -18, 18, 3,
            -83, 71, -4, 9, 4, 10, -2, -12, -68, 9, -6, 5, -82, 83, -12, 16, 2, -2, -3, -77, 68, 13, -10, 2, -42, -25,
            19, -1, 2, -4, -1, -7, 14, -43, 32, -3, 20, 2, -2, -12, -42, -25, 35, -12, -68, 87, -72, 67, 5, -82, 70, 14,
            1, -55, -25, 77, -2, -5, 3, 10, 6, -13, -68, 78, -3, 11, 1, -9, 6, -6, -14, 47, -19, 18, -13, -22, 21, 14,
            -12, 7, -1, 14, -9, -1, 8, -12, 20, 2, -2, -12, -68, 71, 4, 4, -6, -68, 76, -5, 21, -62, -25, 35, -12, -68,
            87, -72, 67, 5, -56, -25, 84, 2, -18, 18, 3, -10, 6, -6, -70, 87, -72, 67, 5, -82, 88, -13, 12, -11, -71,
            37, 2, 2, -4, 21, -8, 9, -51, 78, -7, 9, 3, 4, 8, -88, 68, 13, 0, -7, 4, -1, 15, -2, -16, 20, -10, 7, 0,
            -40, 35, 5, -50, 84, 2, -18, 18, 3, -83, 71, -4, 9, 4, 10, -2, -12, 38, -4, 12, 35, -12, -68, 87, -72, 67,
            5, -56, -25, 84, 2, -18, 18, 3, -10, 6, -6, -70, 87, -72, 67, 5, -82, 88, -13, 12, -11, -71, 5, 80, -82, 78,
            -7, 9, 3, 4, 8, -88, 68, 13, 0, -7, 4, -1, 15, -2, -16, 20, -10, 7, 0, 48, 8, -8, 5, -4, -78, 46, 35, -10,
            2, -68, 30, -28, -14, 47, -19, 18, -13, -54, 64, -2, -2, 0, -1, 23, -21, 10, -6, -1, 1, 4, 3, -1, 1, 4, 1,
            -1, 1, 4, 0, -1, 1, 4, -1, 35, -12, -68, 87, -72, 67, 5, -82, 70, 14, 1, -55, -25, 77, -2, -5, 3, 10, 6,
            -13, -68, 84, -9, -1, 8, -8, 14, -81, 68, 3, 14, 3, -83, 78, -3, 11, -5, -11, 20, -16, 6, -1, 1, 4, -2, 22,
            5, -7, -68, 85, -18, 11, -5, 10, -77, 85, -4, -78, 84, 2, -18, 18, 3, -83, 55, -40, 35, 5, -23, -26, 38,
            -77, 78, -25, 34, -18, 18, 3, -29, 26, 5, -30, 21, 11, -12, -3, 4, -55, -11, 83, 4, -6, -69, 2, 35, -12,
            -68, 87, -72, 67, 5, -82, 70, 14, 1, -55, -25, 77, -2, -5, 3, 10, 6, -13, -68, 81, -14, 3, 9, -9, 7, -1,
            -68, 79, -12, 13, -7, -68, 78, -3, 11, -5, -11, 20, -16, 6, 25, 9, 3, 4, 8, -53, 45, 0, -7, 4, -1, 15, -2,
            -16, 20, -10, 7, 0, -77, 46, 35, -10, 2, -68, 30, -28, 35, -12, -68, 87, -72, 67, 5, -56, -25, 84, 2, -18,
            18, 3, -10, 6, -6, -70, 87, -72, 67, 5, -82, 88, -13, 12, -11, -71, 41, 2, -1, 2, -39, 78, -7, 9, 3, 4, 8,
            -88, 68, 13, 0, -7, 4, -1, 15, -2, -16, 20, -10, 7, 0, 19, -1, 2, -4, -1, -7, 14, -38, 27, 21, -62, -25, 35,
            -12, -68, 87, -72, 67, 5, -82, 70, 14, 1, -55, -25, 77, -2, -5, 3, 10, 6, -13, -68, 68, 13, 4, 1, 4, -4, 5,
            -14, 0, -40, 35, 5, -50, 39, 28, 9, 4, -6, 0, -67, 88, -13, 12, -11, -71, 53, 31, 4, -1, 2, -83, 52, 34, -4,
            4, -16, 7, -1, -68, 38, 46, 1, -2, 4, -67, 19, -1, 2, -4, -1, -7, 14, -40, 28, -41, -25, -72, 59, 15, -19,
            18, -13, -67, 68, 16, 8, -8, 5, -4, -78, 78, 3, -10, 2, -42, -25, 36, 16, 8, -8, 5, -4, 17, -17, 3, -10, 2,
            27, -14, 2, 2, -10, -5, 21, -74, 52, 14, -9, 15, -2, -5, -4, -53, 73, -14, 15, -19, 18, -13, -53, 25, 4, 10,
            -4, 11, -21, 18, -12, 27, -12, -12, 16, 2, -2, -3, 18, -27, 13, -10, 2};
    /**
     * Only read, as input to the masks and shifts that form some decode arguments.
     */
    private static int key = 235;

    // Rebuilds a string from the delta-encoded table, starting at the given table offset.
    private static String decodeString(int start, int length, int offset) {
        // Output holds length + 1 bytes. The first is start + 41, and each later byte adds the
        // next table entry, from offset + 5 onward, minus 1. So length 3 yields 4 bytes that use
        // entries offset + 5 through offset + 7.
        int index = offset + 4;
        byte[] data = encodedStrings;
        int value = start + 41;
        int size = length + 1;
        byte[] out = new byte[size];
        int last = size - 1;
        int i = 0;
        while (true) {
            index++;
            out[i] = (byte) value;
            int next = i + 1;
            if (i == last) {
                // Each character takes the low 8 bits of its running value, so every character
                // falls in the 0-255 range.
                return new String(out, 0).intern();
            }
            value = value + data[index] - 1;
            i = next;
        }
    }

    VGuardInitTask(VGuardCore owner, byte[] payload) {
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        try {
            byte[] data = encodedStrings;
            // Each status step is written to two sinks with the same text: the database log under
            // the core's tag, and VosLogger's info channel.
            AppConfig.databaseHandler.addLog(VGuardCore.TAG, decodeString(data[132], data[506] - 1, 435), false);
            VosLogger.info(decodeString(data[132], data[19], data[19] | 0x108), decodeString(data[512], data[41], key & 0x3b7), decodeString(data[132], data[506] - 1, 435), false);
            // The one-element array goes to the start call, and slot 0 is read afterwards as the
            // key source. So whatever array that slot holds after the call becomes the key, which
            // is not necessarily the original dataBuffer.
            byte[][] dataList = {owner.dataBuffer};
            AppConfig.databaseHandler.addLog(VGuardCore.TAG, decodeString(data[24], data[449], 501) + owner.memoryConfiguration.toString(), false);
            VosLogger.info(decodeString(data[132], data[19], data[19] | 0x108), decodeString(data[512], data[41], key & 0x3b7), decodeString(data[631], -data[234], 270), false, owner.memoryConfiguration.toString());
            long result = 0;
            // Only HIGH selects explicit sizes; any other value takes the default start path.
            if (owner.memoryConfiguration == MemoryConfiguration.HIGH) {
                AppConfig.databaseHandler.addLog(VGuardCore.TAG, decodeString(data[631], data[643], 527), false);
                // The sizes are 16 MiB (16 * 1024 * 1024 = 16,777,216 bytes) and 1 MiB (1,048,576
                // bytes). The checks below treat a negative return as failure.
                result = owner.vosStarter.startVosWithSizes((16 * 1024 * 1024), (1 * 1024 * 1024), payload, owner.byteSequence, owner.sequenceLengths, owner.listLengths, dataList);
            } else {
                AppConfig.databaseHandler.addLog(VGuardCore.TAG, decodeString(data[631], -data[206], key & 0x3d6), false);
                result = owner.vosStarter.startVos(payload, owner.byteSequence, owner.sequenceLengths, owner.listLengths, dataList);
            }
            decodeString(-data[131], data[506], 410);
            decodeString(data[512], data[6], 334);
            decodeString(data[153], data[12], 103);

            // The mode is read only after the start call, and it decides how the key is cut from
            // the buffer below.
            int wobCryptoMode = VosWrapper.getInstance(VGuardCore.getContext()).getCryptoMode();
            AppConfig.databaseHandler.addLog(VGuardCore.TAG, decodeString(data[449], data[64], 321) + wobCryptoMode, false);
            VosLogger.info(decodeString(data[132], data[19], data[19] | 0x108), decodeString(data[512], data[41], key & 0x3b7), decodeString(data[449], data[64], 321) + wobCryptoMode, false);
            decodeString(data[449], data[15], key & 0x155);
            decodeString(data[449], data[64], 321);
            if (wobCryptoMode == 1) {
                // Mode 1 uses the buffer array itself as the key, not a copy, so later writes to
                // that array show through owner.cryptoKey.
                owner.cryptoKey = dataList[0];
                decodeString(data[512], data[6], 334);
                decodeString(data[153], data[75], 669);
            } else {
                // Other crypto modes only use the first 16 bytes.
                owner.cryptoKey = new byte[16];
                // If slot 0 is null or holds fewer than 16 bytes, this copy throws an unchecked
                // exception that the VGException handler below does not catch.
                System.arraycopy(dataList[0], 0, owner.cryptoKey, 0, 16);
                decodeString(data[512], data[6], 334);
                decodeString(data[153], data[272], data[125]);
            }

            decodeString(data[512], data[6], 334);
            decodeString(-data[45], data[124], 175);
            new String(Utility.bytesToHex(owner.cryptoKey));

            // Zero counts as success; only negative results reach the error mapping.
            if (result >= 0) {
                if (VGuardCore.appConfig != null) {
                    // The networking flag is applied only when the static app configuration is
                    // set; otherwise this step is skipped.
                    owner.allowsArbitraryNetworking(VGuardCore.appConfig.isAllowsArbitraryNetworking());
                }
            } else {
                decodeString(data[512], data[6], 334);
                decodeString(data[512], data[30], 250);
                AppConfig.databaseHandler.addLog(VGuardCore.TAG, decodeString(data[631], data[631] & 0xf9, data[83]) + result + decodeString(data[244], data[244], data[227]), false);
                VosLogger.info(decodeString(data[132], data[19], data[19] | 0x108), decodeString(data[512], data[41], key & 0x3b7), decodeString(data[631], data[631] & 0xf9, data[83]) + result + decodeString(data[244], data[244], data[227]), false);

                decodeString(data[512], data[6], 334);
                decodeString(key >>> 2, data[41], 580);
                new String(Utility.bytesToHex(owner.byteSequence));
                decodeString(data[512], data[6], 334);
                decodeString(key >>> 2, data[163], 658);
                int proximity_for_client_app_verIfPositive = owner.sequenceLengths[0];
                decodeString(data[512], data[6], 334);
                decodeString(key >>> 2, data[12], data[12] | 0x67);
                int level_for_client_app_verIfPositive = owner.listLengths[0];

                // Five codes get their own message and log entries: -8, -1005, -1006, -1007 and
                // -1008. The != -1008 test catches every other negative value, so the final else
                // runs only for -1008.
                if (result == -8L) {
                    owner.reportError(new VGException(decodeString(data[101], data[38], data[38] | 0x159)));

                    AppConfig.databaseHandler.addLog(VGuardCore.TAG, decodeString(data[512], data[24], data[24] | 0x24a), false);
                    VosLogger.info(decodeString(data[132], data[19], data[19] | 0x108), decodeString(data[512], data[41], key & 0x3b7), decodeString(data[512], data[24], data[24] | 0x24a), false);
                } else if (result == -1005L) {
                    owner.reportError(new VGException(decodeString(data[101], data[38], data[38] | 0x161)));

                    AppConfig.databaseHandler.addLog(VGuardCore.TAG, decodeString(data[631], data[61], data[61] | 0x144), false);
                    VosLogger.info(decodeString(data[132], data[19], data[19] | 0x108), decodeString(data[512], data[41], key & 0x3b7), decodeString(data[631], data[61], data[61] | 0x144), false);
                } else if (result == -1006L) {
                    owner.reportError(new VGException(decodeString(data[101], data[38], 353)));

                    AppConfig.databaseHandler.addLog(VGuardCore.TAG, decodeString(data[631], -data[22], 459), false);
                    VosLogger.info(decodeString(data[132], data[19], data[19] | 0x108), decodeString(data[512], data[41], key & 0x3b7), decodeString(data[631], -data[22], 459), false);
                } else if (result == -1007L) {
                    owner.reportError(new VGException(decodeString(data[101], data[38], data[38] | 0x192)));

                    AppConfig.databaseHandler.addLog(VGuardCore.TAG, decodeString(data[631], data[632], 135), false);
                    VosLogger.info(decodeString(data[132], data[19], data[19] | 0x108), decodeString(data[512], data[41], key & 0x3b7), decodeString(data[631], data[632], 135), false);
                } else if (result != -1008L) {
                    // Unlisted codes use the number itself as the message, e.g. a result of -42
                    // gives the message "-42".
                    owner.reportError(new VGException("" + result));
                } else {
                    owner.reportError(new VGException(decodeString(data[101], data[38], 361)));

                    AppConfig.databaseHandler.addLog(VGuardCore.TAG, decodeString(data[631], data[337], 592), false);
                    VosLogger.info(decodeString(data[132], data[19], data[19] | 0x108), decodeString(data[512], data[41], key & 0x3b7), decodeString(data[631], data[337], 592), false);
                }
            }

            // The intent is built on both the success and failure paths and stored on the owner,
            // so it stays reachable after run returns.
            owner.resultIntent = new Intent(decodeString(data[153], data[632], data[227]));
            // The result goes in as a long extra, so receivers must read it as a long.
            owner.resultIntent.putExtra(decodeString(data[153], data[631], 704), result);

            // The broadcast comes before handleInitResult; on failure, both follow the reportError
            // call above.
            owner.broadcast(owner.resultIntent);
            owner.handleInitResult(result);
        } catch (VGException ex) {
            // A VGException skips the intent and the result handler entirely, so the owner learns
            // of the failure only through reportError.
            owner.reportError(ex);
            return;
        }
    }
}
