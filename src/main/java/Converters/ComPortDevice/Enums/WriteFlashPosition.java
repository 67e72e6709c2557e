package Converters.ComPortDevice.Enums;

/**
 * Packet position codes for writing flash: a start packet, data packets, then a finish packet.
 */
public class WriteFlashPosition {
    public static byte START_FLASH = 0x01;          // Это сообщение начального пакета с настроечными данными
    public static byte NEXT_FLASH = 0x02;           // Это сообщение пакета с данными для записи
    public static byte FINISH_FLASH = 0x03;         // Это сообщение конечного пакета с настроечными данными односвязного списка

}
