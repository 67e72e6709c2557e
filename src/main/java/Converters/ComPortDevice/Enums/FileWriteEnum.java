package Converters.ComPortDevice.Enums;

public class FileWriteEnum {
    public static final byte FILE_MAKE = 0x01;             // сообщение начала создания файла c маской сессии
    public static final byte FILE_WRITE = 0x02;            // Дописать данные в конец файла
    public static final byte FILE_FINISH = 0x03;           // Всё прийшло завершить обработку файла

}
