package Converters.ComPortDevice.Enums;

/**
 * Channel work codes; 0x0C marks an empty cell and has to stay apart from the channel codes.
 */
public class CommandType {
    public static final byte COMMAND_NO = 0x00;               // = 0   Нет команды на выполнение

    public static final byte CHANNEL_FINISH = 0x01;           // = 1   Завершение комплекса
    public static final byte CHANNEL1_POSITIVE = 0x02;        // = 2   На канале 1 - положительная посылка
    public static final byte CHANNEL1_NEGATIVE = 0x03;        // = 3   На канале 1 - отрицательная посылка
    public static final byte CHANNEL1_BIPOLAR = 0x04;         // = 4   На канале 1 - двухполярная посылка
    public static final byte CHANNEL2_ELECTRODE = 0x05;       // = 5   На канале 2 - работа Электрод
    public static final byte CHANNEL2_INDUCTOR = 0x06;        // = 6   На канале 2 - работа Индуктор
    public static final byte CHANNEL2_ELECTRODE_INDUCTOR = 0x07;  // = 7   На канале 2 - работа Электрод и Индуктор
    public static final byte CHANNEL2_NO_OUT = 0x08;         // = 8   Канал 2 не является выходным
    public static final byte CHANNEL3_INDUCTOR = 0x09;        // = 9   На канале 3 - работа Индуктор
    public static final byte CHANNEL3_NO_OUT = 0x0A;          // = 10  Канал 3 не является выходным
    public static final byte CHANNEL1_NO_OUT = 0x0B;          // = 11  Канал 1 не является выходным
    public static final byte NOT_DRAW = 0x0C;                 // = 12  Признак пустой ячейки
}
