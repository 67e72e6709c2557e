/*
 * Maps one row of the frequencies table to a JPA entity attached to a parent Program through a
 * lazily loaded many-to-one on parent_id. Each row holds values and durations for three channels,
 * plus slide, convergence, modulation, polarity, pause, order and output-type settings. The first
 * and second channel fields are stored in the electrodes_* and inductor_* columns. Three
 * construction paths fill different sets of fields. The no-arg constructor sets explicit defaults,
 * copy and the copy constructor duplicate settings without identity or parent, and the long
 * constructor fills fields from its arguments, taking the third channel from the second.
 */
package Data.Entities;

import Data.Interfaces.DataItem;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.ColumnDefault;

@Entity
@Table(name = "frequencies")
public class Frequency implements DataItem {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private int id;

    /**
     * JPA never writes this field; the stored parent_id comes from program, so setParentId alone
     * does not move a frequency to another program.
     */
    @Column(name = "parent_id", insertable = false, updatable = false)
    private int parentId;

    @Column(name = "inductor_value")
    private String secondChannelValue;

    @Column(name = "electrodes_value")
    private String firstChannelValue;

    @Column(name = "inductor_duration")
    private int secondChannelDuration;

    @Column(name = "electrodes_duration")
    private int firstChannelDuration;

    /**
     * These defaults reach only generated DDL. No constructor sets thirdChannelValue, so a
     * Frequency from the no-arg constructor holds null, not "0", until setThirdChannelValue runs;
     * the long constructor instead copies the second channel's value.
     */
    @ColumnDefault("0")
    @Column(name = "third_channel_value")
    private String thirdChannelValue;

    @ColumnDefault("0")
    @Column(name = "third_channel_duration")
    private int thirdChannelDuration;

    @ColumnDefault("0")
    @Column(name = "slide_value")
    private int slideValue;

    @ColumnDefault("0")
    @Column(name = "slide_second_value")
    private int slideSecondValue;

    @ColumnDefault("0")
    @Column(name = "slide_third_value")
    private int slideThirdValue;

    @ColumnDefault("0")
    @Column(name = "convergence_value")
    private int convergenceValue;

    @Column(name = "modulation")
    private boolean modulation;

    @Column(name = "polarity")
    private int polarity;

    @Column(name = "pause_value")
    private int pauseValue;

    @Column(name = "order_number")
    private int orderNumber;

    /**
     * No constructor sets either output type except by copying, so a new Frequency holds 0 for
     * both, not the 1 and 3 given as column defaults.
     */
    @ColumnDefault("1")
    @Column(name = "output_type")
    private int outputTypeSecondChannel;

    @ColumnDefault("3")
    @Column(name = "output_type_third_channel")
    private int outputTypeThirdChannel;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "parent_id")
    private Program program;

    /**
     * parentId and orderNumber start at -1 rather than 0; id, program, the third-channel value and
     * duration, and both output types keep their Java defaults.
     */
    public Frequency() {
        this.parentId = -1;

        this.secondChannelValue = "0";
        this.firstChannelValue = "0";

        this.secondChannelDuration = 0;
        this.firstChannelDuration = 0;

        this.slideValue = 0;
        this.slideSecondValue = 0;
        this.slideThirdValue = 0;

        this.convergenceValue = 0;

        this.modulation = false;
        this.polarity = 0;

        this.pauseValue = 0;
        this.orderNumber = -1;

    }

    /**
     * This copy leaves out the id, parent and program, so it can be saved as a new row. It also
     * skips convergenceValue.
     */
    public static Frequency copy(Frequency frequency) {
        // Starting from new Frequency() means every field not copied keeps that constructor's
        // value: id 0, parentId -1, convergenceValue 0, program null.
        Frequency newFrequency = new Frequency();

        newFrequency.setSecondChannelValue(frequency.getSecondChannelValue());
        newFrequency.setSecondChannelDuration(frequency.getSecondChannelDuration());

        newFrequency.setFirstChannelValue(frequency.getFirstChannelValue());
        newFrequency.setFirstChannelDuration(frequency.getFirstChannelDuration());

        newFrequency.setThirdChannelValue(frequency.getThirdChannelValue());
        newFrequency.setThirdChannelDuration(frequency.getThirdChannelDuration());

        newFrequency.setModulation(frequency.getModulation());
        newFrequency.setSlideValue(frequency.getSlideValue());
        newFrequency.setSlideSecondValue(frequency.getSlideSecondValue());
        newFrequency.setSlideThirdValue(frequency.getSlideThirdValue());
        newFrequency.setPauseValue(frequency.getPauseValue());
        newFrequency.setPolarity(frequency.getPolarity());
        newFrequency.setOutputTypeThirdChannel(frequency.getOutputTypeThirdChannel());
        newFrequency.setOutputTypeSecondChannel(frequency.getOutputTypeSecondChannel());

        // orderNumber is taken as is, so attaching the copy to a program that already holds that
        // number leaves two frequencies with the same orderNumber unless the caller renumbers.
        newFrequency.setOrderNumber(frequency.getOrderNumber());


        return newFrequency;
    }

    /**
     * Like copy, this constructor carries over outputTypeSecondChannel. Id, parent, program
     * and convergenceValue still stay at their defaults.
     */
    public Frequency(Frequency frequency) {

        // This constructor does not chain to Frequency(), so the fields it skips get Java defaults
        // rather than that constructor's: parentId is 0, not -1, and program is null.
        this.setSecondChannelValue(frequency.getSecondChannelValue());
        this.setSecondChannelDuration(frequency.getSecondChannelDuration());

        this.setFirstChannelValue(frequency.getFirstChannelValue());
        this.setFirstChannelDuration(frequency.getFirstChannelDuration());

        this.setThirdChannelValue(frequency.getThirdChannelValue());
        this.setThirdChannelDuration(frequency.getThirdChannelDuration());

        this.setModulation(frequency.getModulation());
        this.setSlideValue(frequency.getSlideValue());
        this.setSlideSecondValue(frequency.getSlideSecondValue());
        this.setSlideThirdValue(frequency.getSlideThirdValue());
        this.setPauseValue(frequency.getPauseValue());
        this.setPolarity(frequency.getPolarity());
        this.setOutputTypeThirdChannel(frequency.getOutputTypeThirdChannel());
        this.setOutputTypeSecondChannel(frequency.getOutputTypeSecondChannel());


        this.setOrderNumber(frequency.getOrderNumber());


    }


    /**
     * The inductor and electrodes arguments fill the second and first channel fields, and strobing
     * fills modulation. The stored parent_id follows the program argument, not parentId.
     * orderNumber, slideSecondValue, slideThirdValue and both output types are not set and stay 0,
     * since Frequency() is not called.
     */
    public Frequency(int id, int parentId, String inductorValue, String electrodesValue, int inductorDuration, int electrodesDuration, int slideValue,
                     int convergenceValue, boolean strobing, int polarity, int pauseValue, Program program) {
        this.id = id;
        this.parentId = parentId;

        this.secondChannelValue = inductorValue;
        this.firstChannelValue = electrodesValue;

        this.secondChannelDuration = inductorDuration;
        this.firstChannelDuration = electrodesDuration;

        // the third channel starts out with the second channel's settings
        this.thirdChannelValue = this.secondChannelValue;
        this.thirdChannelDuration = this.secondChannelDuration;

        this.slideValue = slideValue;
        this.convergenceValue = convergenceValue;

        this.modulation = strobing;
        this.polarity = polarity;

        this.pauseValue = pauseValue;
        this.program = program;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getParentId() {
        return this.parentId;
    }

    @Override
    public void setParent(DataItem p) {
        // Anything that is not a Program, null included, is ignored, so this cannot clear the
        // link; Complex and Program cast instead and accept null.
        if (p instanceof Program){
            this.program = (Program) p;
        }
    }

    public DataItem getParent(){
        return program;
    }

    public String getSecondChannelValue() {
        return this.secondChannelValue;
    }

    public void setSecondChannelValue(String inductorValue) {
        this.secondChannelValue = inductorValue;
    }

    public String getFirstChannelValue() {
        return this.firstChannelValue;
    }

    public void setFirstChannelValue(String electrodesValue) {
        this.firstChannelValue = electrodesValue;
    }

    public int getSecondChannelDuration() {
        return this.secondChannelDuration;
    }

    public void setSecondChannelDuration(int inductorDuration) {
        this.secondChannelDuration = inductorDuration;
    }

    public int getFirstChannelDuration() {
        return this.firstChannelDuration;
    }

    public void setFirstChannelDuration(int electrodesDuration) {
        this.firstChannelDuration = electrodesDuration;
    }

    public int getSlideValue() {
        return this.slideValue;
    }

    public void setSlideValue(int slideValue) {
        this.slideValue = slideValue;
    }

    public int getSlideSecondValue() {
        return this.slideSecondValue;
    }

    public void setSlideSecondValue(int slideSecondValue) {
        this.slideSecondValue = slideSecondValue;
    }

    public int getSlideThirdValue() {
        return this.slideThirdValue;
    }

    public void setSlideThirdValue(int slideThirdValue) {
        this.slideThirdValue = slideThirdValue;
    }


    public int getConvergenceValue() {
        return this.convergenceValue;
    }

    public void setConvergenceValue(int convergenceValue) {
        this.convergenceValue = convergenceValue;
    }

    public boolean getModulation() {
        return this.modulation;
    }

    public void setModulation(boolean strobing) {
        this.modulation = strobing;
    }

    public int getPauseValue() {
        return this.pauseValue;
    }

    public void setPauseValue(int pauseValue) {
        this.pauseValue = pauseValue;
    }

    public int getPolarity() {
        return this.polarity;
    }

    public void setPolarity(int polarity) {
        this.polarity = polarity;
    }

    @Override
    public void setParentId(int programId) {
        this.parentId = programId;
    }

    public int getOrderNumber() {
        return this.orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getOutputTypeThirdChannel() {
        return outputTypeThirdChannel;
    }

    public void setOutputTypeThirdChannel(int channelType) {
        this.outputTypeThirdChannel = channelType;
    }

    public String getThirdChannelValue() {
        return thirdChannelValue;
    }

    public void setThirdChannelValue(String thirdChannelValue) {
        this.thirdChannelValue = thirdChannelValue;
    }

    public int getThirdChannelDuration() {
        return thirdChannelDuration;
    }

    public void setThirdChannelDuration(int thirdChannelDuration) {
        this.thirdChannelDuration = thirdChannelDuration;
    }

    public int getOutputTypeSecondChannel() {
        return outputTypeSecondChannel;
    }

    public void setOutputTypeSecondChannel(int outputTypeSecondChannel) {
        this.outputTypeSecondChannel = outputTypeSecondChannel;
    }
}
