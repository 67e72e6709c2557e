/*
 * Writes a ComplexModel to a .bin file that holds its binary form from BinConverter followed by
 * its Jackson JSON form. saveComplexToFileAction asks the user for a folder with a directory
 * dialog on the primary stage, then calls saveComplexToFile and prints how long the save took.
 */
package Helpers;

import Converters.Z4.BinConverter;

import Data.Models.ComplexModel;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javafx.stage.DirectoryChooser;

import sample.Main;

public class SaveLoadItemsService {
    /**
     * Returns the written file path, or an empty string when the converter yields null or the
     * write fails.
     */
    public static String saveComplexToFile(ComplexModel complexModel, String directoryPath) {
        BinConverter converter = new BinConverter();
        List<Byte> dataList = converter.convertToBin(complexModel);
        if(dataList == null) return "";
        ObjectMapper mapper = new ObjectMapper();
        byte[] byteArray = new byte[0];
        try {
            byteArray = mapper.writeValueAsBytes(complexModel);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        // the JSON form is appended after the binary data
        for(byte b: byteArray) {
            dataList.add(b);
        }
        // Each Byte is unboxed into ByteArrayOutputStream.write(int); the empty combiner would
        // only be used by a parallel stream, and this stream is sequential.
        ByteArrayOutputStream outputStream = dataList.stream().collect(ByteArrayOutputStream::new,
                ByteArrayOutputStream::write, (a, b) -> {});
        byte[] result = outputStream.toByteArray();
        // Characters not allowed in Windows file names are stripped from the locale name, so "A/B:
        // C" becomes "AB C.bin".
        String filePath = directoryPath + File.separator +
                complexModel.getLocaleName().replaceAll("[\\\\/:*?\"<>|]", "") + ".bin";
        try(OutputStream out = new FileOutputStream(filePath)) {
            out.write(result);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return filePath;
    }
    public static void saveComplexToFileAction(ComplexModel complexModel) {
        DirectoryChooser directoryChooser = new DirectoryChooser();
        File file = directoryChooser.showDialog(Main.getPrimaryStage());
        if(file != null) {
            long startTime = System.currentTimeMillis();
            // The returned path, which is empty on failure, is ignored here.
            saveComplexToFile(complexModel, file.getAbsolutePath());
            System.out.println(String.format("Time for saving is %d", System.currentTimeMillis() - startTime));
        }
    }
}
