/*
 * Derives display and size information for a ProgramModel from its list of FrequencyModel rows. It
 * works out total play time per channel, the span of row durations, and a text summary. It also
 * builds JavaFX tooltip content whose layout depends on the connected device type from Main. The
 * numeric work relies on FrequencyModelService to read channel values. The binary size is taken by
 * running the model through the sweeper converter and counting the bytes it returns.
 */
package Data.Helpers;

import Converters.ComPortDevice.Data.ComPortDataConverter;
import Converters.ComPortDevice.Models.Sweeper_CT.ProgramItemBodySweeper;

import Data.Models.FrequencyModel;
import Data.Models.ProgramModel;

import Enums.DeviceType;

import Helpers.I18N;
import Helpers.StaticHelpers;

import java.util.Comparator;
import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import sample.Main;

public class ProgramModelService {
    /**
     * Program length in seconds: for each channel, sum the durations from row 0 up to the last row
     * with a positive value on that channel, then take the largest of the three sums. An empty
     * child list gives 0.
     */
    public static int getProgramTimeSec(ProgramModel programModel) {
        short i;
        int firstChannelTotalTime, secondChannelTotalTime, thirdChannelTotalTime;
        short lastFirstChannelValue = 0, lastSecondChannelValue = 0, lastThirdChannelValue = 0;
        firstChannelTotalTime = secondChannelTotalTime = thirdChannelTotalTime = 0;
        // Records, per channel, the index of the last row whose value is above 0. Empty values
        // read as -1 and are skipped. The indices start at 0, so row 0's duration counts even if a
        // channel has no positive value.
        for (i = 0; i < programModel.getChildList().size(); i++) {
            if (FrequencyModelService.getFirstChannelDoubleValue(programModel.getChildList().get(i)) > 0)
                lastFirstChannelValue = i;
            if (FrequencyModelService.getSecondChannelDoubleValue(programModel.getChildList().get(i)) > 0)
                lastSecondChannelValue = i;
            if (FrequencyModelService.getThirdChannelDoubleValue(programModel.getChildList().get(i)) > 0)
                lastThirdChannelValue = i;
        }
        // Example: first-channel values 100, "", 50 with durations 10, 20, 30 give a last index of
        // 2 and a total of 60. Trailing rows after the last positive value are not counted.
        for (i = 0; i < programModel.getChildList().size(); i++) {
            if (i <= lastFirstChannelValue)
                firstChannelTotalTime += programModel.getChildList().get(i).getFirstChannelDuration();
            if (i <= lastSecondChannelValue)
                secondChannelTotalTime += programModel.getChildList().get(i).getSecondChannelDuration();
            if (i <= lastThirdChannelValue)
                thirdChannelTotalTime += programModel.getChildList().get(i).getThirdChannelDuration();
        }
        int firstMax = Math.max(firstChannelTotalTime, secondChannelTotalTime);
        return Math.max(firstMax, thirdChannelTotalTime);
    }

    /**
     * Picks the rows with the largest and smallest main duration and subtracts each row's own
     * pause. It formats one time if they match, otherwise "max - min". Example: main 60 with pause
     * 10 and main 30 with pause 5 give 50 and 25. The Optionals are always present here because an
     * empty list returns first.
     */
    public static String getTimeForFrequency(ProgramModel programModel) {
        if (programModel.getChildList().size() == 0)
            return "";
        Optional<FrequencyModel> optionalFrequencyModelMax = programModel.getChildList().stream().max(Comparator.comparing(FrequencyModel::getMainDuration));
        Optional<FrequencyModel> optionalFrequencyModelMin = programModel.getChildList().stream().min(Comparator.comparing(FrequencyModel::getMainDuration));
        int maxValue = 0, minValue = 0;
        if (optionalFrequencyModelMax.isPresent())
            maxValue = optionalFrequencyModelMax.get().getMainDuration() - optionalFrequencyModelMax.get().getPauseValue();
        if (optionalFrequencyModelMin.isPresent())
            minValue = optionalFrequencyModelMin.get().getMainDuration() - optionalFrequencyModelMin.get().getPauseValue();
        if (maxValue == minValue)
            return StaticHelpers.longFormatTime(maxValue);
        return StaticHelpers.longFormatTime(maxValue) + " - " + StaticHelpers.longFormatTime(minValue);
    }

    public static String getProgramTimeString(ProgramModel programModel) {
        return StaticHelpers.longFormatTime(getProgramTimeSec(programModel));
    }

    /**
     * Plain-text summary: localized name, channel-1 title, first-channel values, channel-2 title,
     * second-channel values, then the description. Channel values are comma separated.
     */
    public static String getFullInformationString(ProgramModel programModel) {
        StringBuilder electrodeStringList, inductorStringList;
        String informationString = programModel.getLocaleName() + "\n" + I18N.get("channel1", false) + "\n";
        electrodeStringList = new StringBuilder("[Hz]:");
        inductorStringList = new StringBuilder("[Hz]:");
        for (int i = 0; i < programModel.getChildList().size(); i++) {
            // A newline goes before rows 0, 6, 12 and so on, so the values start on a new line
            // after "[Hz]:" and wrap every six. With seven rows the seventh sits alone on the
            // second line, after the trailing comma of the sixth.
            if (i % 6 == 0) {
                electrodeStringList.append("\n");
                inductorStringList.append("\n");
            }
            electrodeStringList.append(programModel.getChildList().get(i).getFirstChannelValue());
            inductorStringList.append(programModel.getChildList().get(i).getSecondChannelValue());
            if (i != (programModel.getChildList().size() - 1)) {
                electrodeStringList.append(",");
                inductorStringList.append(",");
            }
        }
        informationString = informationString + electrodeStringList + "\n" + I18N.get("channel2", false) + "\n" + inductorStringList + "\n" + I18N.get("description", false) + "\n" + programModel.getDescription();
        return informationString;
    }

    /**
     * Size in bytes of the program once it is turned into a sweeper program body, taken from the
     * length of getBytes().
     */
    public static int getBinSize(ProgramModel programModel) {
        // Fills the model's names array from I18N when it is null, so this call can change the
        // model it is given.
        if(programModel.getNamesArray() == null)
        {
            programModel.setNamesArray(I18N.getAllNames(programModel.getName()));
        }
        // The device name and 140 are passed to the converter as they stand; the returned body is
        // used only for its byte count.
        ProgramItemBodySweeper programItemBodySweeper = ComPortDataConverter.programModelToBodyItemSweeper(programModel,"SWEEPER_CT",140);
        return programItemBodySweeper.getBytes().length;
    }

    public static HBox getNameToolTipGraphic(ProgramModel programModel) {
        HBox root = new HBox();
        root.getStyleClass().add("tooltip_root");

        Label nameLabel = new Label(programModel.getLocaleName());
        nameLabel.getStyleClass().add("tooltip_content_label");

        root.getChildren().add(nameLabel);
        return root;
    }

    /**
     * Builds tooltip content listing channel values separated by ";", wrapped every six, with a
     * title above each list, then a "description" title whose content shows the binary size.
     */
    public static VBox getInformationToolTipGraphic(ProgramModel programModel) {
        VBox root = new VBox();
        root.getStyleClass().add("tooltip_root");

        StringBuilder firstChannelStringList, secondChannelStringList, thirdChannelStringList;
        firstChannelStringList = new StringBuilder("[Hz]:");
        secondChannelStringList = new StringBuilder("[Hz]:");
        thirdChannelStringList = new StringBuilder("[Hz]:");

        for (int i = 0; i < programModel.getChildList().size(); i++) {
            if (i % 6 == 0) {
                firstChannelStringList.append("\n");
                secondChannelStringList.append("\n");
                thirdChannelStringList.append("\n");
            }
            firstChannelStringList.append(programModel.getChildList().get(i).getFirstChannelValue());
            secondChannelStringList.append(programModel.getChildList().get(i).getSecondChannelValue());
            thirdChannelStringList.append(programModel.getChildList().get(i).getThirdChannelValue());
            if (i != (programModel.getChildList().size() - 1)) {
                firstChannelStringList.append(";");
                secondChannelStringList.append(";");
                thirdChannelStringList.append(";");
            }
        }

        Label firstChannelTitleLabel = new Label();
        firstChannelTitleLabel.getStyleClass().add("tooltip_title_label");
        Label firstChannelContentLabel = new Label(firstChannelStringList.toString());
        firstChannelContentLabel.getStyleClass().add("tooltip_content_label");
        Label secondChannelTitleLabel = new Label();
        secondChannelTitleLabel.getStyleClass().add("tooltip_title_label");
        Label secondChannelContentLabel = new Label(secondChannelStringList.toString());
        secondChannelContentLabel.getStyleClass().add("tooltip_content_label");
        Label thirdChannelTitleLabel = new Label();
        thirdChannelTitleLabel.getStyleClass().add("tooltip_title_label");
        Label thirdChannelContentLabel = new Label(thirdChannelStringList.toString());
        thirdChannelContentLabel.getStyleClass().add("tooltip_content_label");
        Label descriptionTitleLabel = new Label();
        descriptionTitleLabel.textProperty().bind(I18N.createStringBinding("description", false));
        descriptionTitleLabel.getStyleClass().add("tooltip_title_label");
        Label descriptionContentLabel = new Label("");
        descriptionContentLabel.getStyleClass().add("tooltip_content_label");
        // The content under the description title is the byte count from getBinSize. This runs the
        // full conversion each time the tooltip is built and may fill the model's names array.
        descriptionContentLabel.setText(getBinSize(programModel) + " bytes");
        // The device type decides which labels are added. SWEEPER_CT shows channels one and two,
        // SWEEPER_CT_2 shows all three, and PARTNER_CT shows only the third. Titles are bound to
        // I18N string bindings rather than set to fixed text.
        if (Main.getDeviceType() == DeviceType.SWEEPER_CT) {
            firstChannelTitleLabel.textProperty().bind(I18N.createStringBinding("channel1_electrodes1", false));
            secondChannelTitleLabel.textProperty().bind(I18N.createStringBinding("channel2_inductor", false));
            thirdChannelTitleLabel.textProperty().bind(I18N.createStringBinding("channel2_inductor", false));
            root.getChildren().addAll(new Node[]{firstChannelTitleLabel, firstChannelContentLabel, secondChannelTitleLabel, secondChannelContentLabel, descriptionTitleLabel, descriptionContentLabel});
        }
        if (Main.getDeviceType() == DeviceType.SWEEPER_CT_2) {
            firstChannelTitleLabel.textProperty().bind(I18N.createStringBinding("channel1_electrodes1", false));
            secondChannelTitleLabel.textProperty().bind(I18N.createStringBinding("channel2_electrodes", false));
            thirdChannelTitleLabel.textProperty().bind(I18N.createStringBinding("channel3_inductor", false));
            root.getChildren().addAll(new Node[]{firstChannelTitleLabel, firstChannelContentLabel, secondChannelTitleLabel, secondChannelContentLabel, thirdChannelTitleLabel, thirdChannelContentLabel, descriptionTitleLabel, descriptionContentLabel});
        }

        if (Main.getDeviceType() == DeviceType.PARTNER_CT) {
            thirdChannelTitleLabel.textProperty().bind(I18N.createStringBinding("channel3_inductor", false));
            root.getChildren().addAll(new Node[]{thirdChannelTitleLabel, thirdChannelContentLabel, descriptionTitleLabel, descriptionContentLabel});
        }

        // For a device type none of the branches match, the box holds no labels.
        return root;
    }
}
