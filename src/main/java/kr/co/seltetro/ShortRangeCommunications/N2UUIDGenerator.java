package kr.co.seltetro.ShortRangeCommunications;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Derives a service's UUIDs from its name alone, so every device computes the same ones.
 */
public class N2UUIDGenerator {
    /** UUID that a device offering serviceName listens on. */
    public static UUID generateServiceUUID(String serviceName) {
        return UUID.nameUUIDFromBytes(serviceName.getBytes(Charset.forName("UTF-8")));
    }

    /** UUID string of the service's characteristic at index; index 0 asks for the number of characteristics. */
    public static String generateCharacteristicUUID(String serviceName, int index) {
        return generateServiceUUID(serviceName + index).toString();
    }
}
