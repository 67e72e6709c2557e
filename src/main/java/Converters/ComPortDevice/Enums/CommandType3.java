package Converters.ComPortDevice.Enums;

/**
 * Second channel code set with other values, so a number from this set must not be read with
 * CommandType.
 */
public class CommandType3 {
    public static final byte COMMAND_NO = 0x00;                  // = 0   Нет команды на выполнение

    public static final byte CHANNEL_FINISH = 0x01;              // = 1   Завершение комплекса
    public static final byte CHANNEL_PAUSE = 0x02;               // = 2   Пауза на время в милисекундах
    public static final byte CHANNEL_OFF = 0x03;                 // = 3   Выключить канал

    public static final byte CHANNEL1_POSITIVE = 0x04;           // = 4   На канале 1 - положительная посылка
    public static final byte CHANNEL1_NEGATIVE = 0x05;           // = 5   На канале 1 - отрицательная посылка
    public static final byte CHANNEL1_BIPOLAR = 0x06;            // = 6   На канале 1 - двухполярная посылка

    public static final byte CHANNEL2_ELECTRODE = 0x07;          // = 7   На канале 2 - работа Электрод
    public static final byte CHANNEL2_MODULATION = 0x08;         // = 8   На канале 2 - работа Модуляция
    public static final byte CHANNEL3_INDUCTOR_INTERNAL = 0x09;  // = 9   На канале 3 - работа генератора Индуктор Внутренний
    public static final byte CHANNEL3_INDUCTOR_EXTERNAL = 0x0A;  // = 10  На канале 3 - работа генератора Индуктор Внешний
    /**
     * 0x0B is not used here; the empty-cell code is 0x0C in both sets.
     */
    public static final byte NOT_DRAW = 0x0C;                    // = 12  Признак пустой ячейки
}
