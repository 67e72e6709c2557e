/*
 * Maps a signature reply to a device name by testing it against the signature strings in a fixed
 * order, using HostAnswers.CheckAnswer for each comparison.
 */
package Converters.ComPortDevice.Enums;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class DeviceSignature {
	/**
	 * Wrapping the array and setting a byte order leave its contents unchanged, so this holds the
	 * same UTF-8 bytes as "10".getBytes().
	 */
	public static final byte[] SIGN_PARTNER_NOVA = ByteBuffer.wrap("10".getBytes(StandardCharsets.UTF_8)).order(ByteOrder.LITTLE_ENDIAN).array();
	public static final String SIGN_SWEEPER_CT_STRING = "11";
	public static final String SIGN_PARTNER_CT_STRING = "12";
    public static final String SIGN_SWEEPER_CT_200_STRING = "15";
    public static final String SIGN_SWEEPER_CT_300_STRING = "16";
	public static final byte[] SIGN_SWEEPER_CT = SIGN_SWEEPER_CT_STRING.getBytes(StandardCharsets.UTF_8);
	public static final byte[] SIGN_PARTNER_CT = SIGN_PARTNER_CT_STRING.getBytes(StandardCharsets.UTF_8);
	public static final byte[] SIGN_SWEEPER_CT_200 = SIGN_SWEEPER_CT_200_STRING.getBytes(StandardCharsets.UTF_8);
	public static final byte[] SIGN_SWEEPER_CT_300 = SIGN_SWEEPER_CT_300_STRING.getBytes(StandardCharsets.UTF_8);
    public static final String DEVICE_SWEEPER_CT_NAME = "SWEEPER_CT";
    public static final String DEVICE_PARTNER_CT_NAME = "PARTNER_CT";
    public static final String DEVICE_SWEEPER_CT_200_NAME = "SWEEPER_CT_2";
    public static final String DEVICE_SWEEPER_CT_300_NAME = "SWEEPER_CT_3";

	/**
	 * CheckAnswer drops the last byte, so {0x31, 0x31, 0x00} decodes to "11" and returns
	 * SWEEPER_CT; "10" is not among the tested strings and falls through to the default name, as
	 * do null and empty input.
	 */
	public static String getDeviceName(byte[] signatureBytes) {
        System.out.println("Signature bytes - " + Arrays.toString(signatureBytes));
        if (HostAnswers.CheckAnswer(DeviceSignature.SIGN_SWEEPER_CT_STRING, signatureBytes)) {
            return DEVICE_SWEEPER_CT_NAME;
        } else if (HostAnswers.CheckAnswer(DeviceSignature.SIGN_PARTNER_CT_STRING, signatureBytes)) {
            return DEVICE_PARTNER_CT_NAME;
        } else if (HostAnswers.CheckAnswer(DeviceSignature.SIGN_SWEEPER_CT_200_STRING, signatureBytes)) {
            return DEVICE_SWEEPER_CT_200_NAME;
        } else if (HostAnswers.CheckAnswer(DeviceSignature.SIGN_SWEEPER_CT_300_STRING, signatureBytes)) {
            return DEVICE_SWEEPER_CT_300_NAME;
        } else {
            return "NO NAME DEVICE";
        }
    } 
}
