/*
 * Interprets text replies that arrive as raw bytes. CheckAnswer is the common test: it drops the
 * final byte of a reply, decodes the rest as UTF-8 and compares the result with an answer string.
 * Each Is... helper calls it with one fixed string. DecodeDeviceInformation splits a
 * zero-separated reply into a map of named fields.
 */
package Converters.ComPortDevice.Enums;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

public class HostAnswers {
    /**
     * These fields are not final; CheckAnswer compares against whatever value they hold at call
     * time.
     */
    public static String DEV_OK = "OK";                                       // ="OK" Команда выполнена успешно
    public static String DEV_ERR_MARKER = "MARKER";                           // ="MARKER" Ошибка маркера принятого сообщения
    public static String DEV_ERR_CRC = "CRC_ERR";                             // ="CRC_ERR" Ошибка CRC принятого сообщения
    public static String DEV_ERR_CRCDATA = "CRC_DT";                          // ="CRC_DT" Ошибка CRC данных в пакете
    public static String DEV_NOT_CMD = "NOT CMD";                             // ="NOT CMD" Не верная команда
    public static String DEV_LEN_ERR = "LENERR";                              // ="LENERR" Не верная длина пакета
    public static String DEV_WAIT = "WAIT";                                   // ="WAIT" Команда ожидания верняется хосту получившему такой пакет
    public static String DEV_READY = "READY";                                 // ="READY" Команда не выполнена устройство не готово
    public static String DEV_ERR_LEN_LANG = "ERR_LEN_ARR_LANG";               // ="ERR_LEN_ARR_LANG" неверная длинна массива языка
    public static String DEV_ERR_DATA_LANG = "ERR_DATA_LANG";                 // ="ERR_DATA_LANG" неверный массив данных языка
    public static String DEV_ERR_NEW_INDEX = "ERR_NEW_INDEX";                 // ="ERR_NEW_INDEX" не удалось переиндексировать язык
    public static String DEV_CNT_LANG_LARG = "CNT_LANG_LARG";                 // ="CNT_LANG_LARG" слишком много языков
    public static String DEV_WR_FILE_ERR = "WR_FILE_ERR";                     // ="WR_FILE_ERR" ошибка записи комплекса
    public static String DEV_DATE_TIME_ERR = "DATE_TIME_ERR";                 // ="DATE_TIME_ERR" ошибка записи на массив даты и времени
    public static String DEV_MYPRG_EMPTY = "EMPTY";                           // между программ не найдено )))
    public static String DEV_CLR_COMPLEX_ERR = "CLR_CPLX_ERR";                // ошибка чистки списка
    public static String DEV_NO_FILE = "NO_FILE";                             // нет такого файла
    public static String DEV_PRG_OTHER_DEV = "PRG_OTHER_DEV";                 // не тот комплекс
    public static String DEV_FLASH_NEXT = "NEXT";                             // аллес гуд принимай следующую посылку для записи в флэш
    public static String DEV_FLASH_REPEAT = "REPEAT";                         // повтори предыдущую посылку
    public static String DEV_FLASH_ERROR = "FLASH PAGE WR ERR";               // запись во флэш васполнить паметь ошибка
    public static String DEV_FLASH_ERROR_PACK_TYPE = "FLASH_ERR_PACK_TYPE";   // недопустимое значение типа параметра в пакете команды прошивки
    public static String DEV_ERASE_FLASH_ERROR = "ERASE_FLASH_ERROR";
    public static String DEV_ERR_STRING_NAME = "ERR_STRING_NAME";             // ошибка в строке создания или удаления

    public static String DEV_ERR_MAKE_FOLDER = "ERR_MAKE_FOLDER";
    public static String DEV_MAKE_FILE_ERR = "MAKE_FILE_ERR";
    public static String DEV_DELETE_ERR = "DELETE ERR";





    public static boolean CheckAnswer(String answer, byte[] answerByte) {
        // Null or zero-length input returns false without decoding.
        if (!((answerByte == null) || (answerByte.length == 0))) {
            // The last byte is treated as a terminator and dropped, e.g. 'O','K',0 becomes "OK"
            // and matches DEV_OK; a reply of only 'O','K' becomes "O" and fails, and a one-byte
            // reply becomes "".
            String nameString = new String(Arrays.copyOfRange(answerByte, 0, answerByte.length - 1), StandardCharsets.UTF_8);
            // The comparison is exact and case-sensitive, including inner spaces such as in "NOT
            // CMD".
            return answer.equals(nameString);
        }
        return false;
    }

    /**
     * Splits the reply at zero bytes into segments and gives each a key, so the result depends on
     * the order of the segments.
     */
    public static HashMap<String, String> DecodeDeviceInformation(byte[] answerBytes) {
        HashMap<String, String> deviceInformationMap = new HashMap<>();
        String keyString = "";
        String valueString = "";
        int zeroFirstIndex = 0;
        int count = 0;
        String softVersionConst = "VERSION - ";
        String softVersionConstNew = "SOFT VERSION - ";
        String hardVersionConst = "HARD VERSION - ";
        String allInfText = new String(answerBytes);

        // Index 0 is only ever used as a previous byte; zeroFirstIndex starts at 0, so the first
        // segment begins at byte 0 unless that byte is zero.
        for (int i = 0; i < answerBytes.length; i++) {
            if (i > 0) {
                // A segment ends at the first zero after a non-zero byte; runs of zeros add no
                // empty entries, and trailing bytes with no closing zero are never stored.
                if (answerBytes[i] == 0) {
                    if (answerBytes[i - 1] != 0) {
                        keyString = "";
                        // Decoded with the platform default charset, unlike the UTF-8 used in
                        // CheckAnswer.
                        valueString = new String(Arrays.copyOfRange(answerBytes, zeroFirstIndex, i));
                        // "HARD VERSION - " also contains "VERSION - ", so hardware lines take the
                        // else branch too.
                        if ((!valueString.contains(softVersionConst)) && (!valueString.contains(softVersionConstNew))) {
                            // count is the number of segments stored so far, so an ordinary
                            // segment stored at count 2 gets the key "2", and one stored at count
                            // 4 gets "S/N".
                            switch (count) {
                                case 0:
                                    keyString = "DeviceName";
                                    break;
                                case 1:
                                    keyString = "UserDeviceName";
                                    break;
                                case 4:
                                    keyString = "S/N";
                                    break;
                                default:
                                    keyString = String.valueOf(count);
                            }
                        } else {
                            if (!valueString.contains(hardVersionConst)) {
                                keyString = "SOFT VERSION";
                            } else {
                                keyString = "HARD VERSION";
                            }
                            // A version line right after the first field moves count past the user
                            // name slot: "DEV" then "SOFT VERSION - 1.2" stores DeviceName=DEV and
                            // SOFT VERSION=1.2 and leaves count at 3.
                            if (count == 1) {
                                count++;
                            }
                            // Keeps the text after the first "- ", e.g. "SOFT VERSION - 1.2" gives
                            // "1.2".
                            valueString = valueString.substring(valueString.indexOf("- ") + 2);

                        }
                        // A repeated key overwrites the earlier entry, so of two soft version
                        // lines only the later value is kept.
                        deviceInformationMap.put(keyString, valueString);
                        count++;
                    }
                } else if (answerBytes[i - 1] == 0) {
                    // Marks the first non-zero byte after a zero as the start of the next segment.
                    zeroFirstIndex = i;
                }
            }

        }
        return deviceInformationMap;
    }
    /**
     * Each helper below calls CheckAnswer with one fixed string and follows its rules: null or
     * empty input gives false, and one trailing byte is dropped.
     */
    public static boolean IsListOfComplexEmpty(byte[] answerBytes){
        return CheckAnswer(DEV_MYPRG_EMPTY, answerBytes);
    }
    public static boolean IsResultOk(byte[] answerBytes) {
        return CheckAnswer(DEV_OK, answerBytes);
    }
    public static boolean IsNotSuchCommand(byte[] answerBytes){
        return CheckAnswer(DEV_NOT_CMD, answerBytes);
    }
    public static boolean IsDeviceReady(byte[] answerBytes) {
        // Compares with the literal "3456", which matches the five-byte
        // CheckAnswers.CHD_CHECK_DEVICE reply once its trailing zero is dropped.
        return CheckAnswer("3456", answerBytes);
    }
    public static boolean IsFlashNext(byte[] answerBytes) {
        return CheckAnswer(DEV_FLASH_NEXT, answerBytes);
    }
    public static boolean IsFlashRepeat(byte[] answerBytes) {
        return CheckAnswer(DEV_FLASH_REPEAT, answerBytes);
    }
    public static boolean IsFlashError (byte[] arr) {
        return CheckAnswer(DEV_FLASH_ERROR, arr);
    }
    public static boolean IsFlashErrorPackType (byte[] arr) {
        return CheckAnswer(DEV_FLASH_ERROR_PACK_TYPE, arr);
    }
    public static boolean IsEraseFlashError (byte[] arr) {
        return CheckAnswer(DEV_ERASE_FLASH_ERROR, arr);
    }
    public static boolean IsFileNameError (byte[] arr) {
        return CheckAnswer(DEV_ERR_STRING_NAME, arr);
    }

    public static boolean IsFolderMakeError (byte[] arr) {
        return CheckAnswer(DEV_ERR_MAKE_FOLDER, arr);
    }

    public static boolean IsFileMakeError (byte[] arr) {
        return CheckAnswer(DEV_MAKE_FILE_ERR, arr);
    }

    public static boolean IsFileDeleteError (byte[] arr) {
        return CheckAnswer(DEV_DELETE_ERR, arr);
    }

}
