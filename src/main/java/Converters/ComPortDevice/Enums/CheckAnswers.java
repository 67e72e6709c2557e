package Converters.ComPortDevice.Enums;

/**
 * One-byte check codes; the device answers a readiness check with the bytes of "3456" followed by
 * a zero terminator.
 */
public class CheckAnswers {
    public static final byte CHD_NO = 0x00;                 // =0    Нет запроса 
    public static final byte CHD_ERR_MARKER = 0x01;         // =1    Отсутствие маркера в пришедшем пакете
    public static final byte CHD_ERR_CRC = 0x02;            // =2    Ошибка CRC пакета
    public static final byte CHD_ERR_CRC_DATA = 0x03;       // =3    ошибка CRC данных пакета
    public static final byte CHD_NOT_CMD = 0x04;            // =4    не верно указана команда
    public static final byte CHD_DEV_VERSION = 0x05;        // =5    команда на получение версии
    public static final byte CHD_DEV_SIGNATURE = 0x06;      // =6    команда на получение подписи устройства
    public static final byte CHD_LEN_ERROR = 0x07;          // =7    неверная длинна в пакетах на добавление файла
    public static final byte CHD_WAIT = 0x08;               // =8    пришла команда ожидания от хоста
    public static final byte CHD_CHECK_READY = 0x09;        // =9    команда проверки готовности устройства
 
    /**
     * The trailing zero is the terminator that CheckAnswer drops before comparing.
     */
    public static final byte[] CHD_CHECK_DEVICE  = {0x33, 0x34, 0x35, 0x36, 0x00 }; //"3456"; – так отвечает устройство
}
