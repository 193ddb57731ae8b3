package com.prilevex.instore.beacon.sdk.compatiblity;

import android.os.ParcelUuid;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The service data of a raw BLE advertisement, for the legacy scan callback, which gets only the
 * advertisement's bytes.
 */
public class ScanRecord {

    private final Map<ParcelUuid, byte[]> serviceData = new HashMap<>();

    /**
     * Reads the advertisement's length-type-data structures; service data comes with a 16-bit
     * (type 0x16), 32-bit (0x20) or 128-bit (0x21) UUID, little-endian, before its data. A length
     * of 0 ends the advertisement.
     */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        ScanRecord result = new ScanRecord();
        int i = 0;
        while (i < scanRecord.length && scanRecord[i] != 0) {
            int length = scanRecord[i] & 0xFF;
            int type = scanRecord[i + 1] & 0xFF;
            int uuidLength = type == 0x16 ? 2 : type == 0x20 ? 4 : type == 0x21 ? 16 : 0;
            if (uuidLength > 0) {
                int start = i + 2;
                long msb = 0;
                long lsb = 0;
                for (int k = uuidLength - 1; k >= 0; k--) {
                    int b = scanRecord[start + k] & 0xFF;
                    if (uuidLength == 16 && k < 8) {
                        lsb = (lsb << 8) | b;
                    } else {
                        msb = (msb << 8) | b;
                    }
                }
                UUID uuid = uuidLength == 16 ? new UUID(msb, lsb)
                        : new UUID((msb << 32) | 0x1000L, 0x800000805F9B34FBL);
                byte[] data = new byte[length - 1 - uuidLength];
                System.arraycopy(scanRecord, start + uuidLength, data, 0, data.length);
                result.serviceData.put(new ParcelUuid(uuid), data);
            }
            i += length + 1;
        }
        return result;
    }

    public byte[] getServiceData(ParcelUuid serviceDataUuid) {
        return serviceData.get(serviceDataUuid);
    }
}
