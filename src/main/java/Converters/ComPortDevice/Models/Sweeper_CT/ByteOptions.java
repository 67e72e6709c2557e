/*
 * Packs eight on/off options into one byte and unpacks them again, so a command record can carry
 * them in a single position. getValue builds the byte from the fields, the byte constructor fills
 * the fields from a byte, and the copy constructor duplicates another instance field by field.
 */
package Converters.ComPortDevice.Models.Sweeper_CT;

import Helpers.JavaBinConverter;

public class ByteOptions
{
    private boolean drawFinish = false;
    private boolean pause = false;
    private boolean modulation = false;
    private boolean inductorInner = false;
    private boolean inductorExternal = false;
    private boolean slide = false;
    private boolean slide2 = false;
    private boolean slide3 = false;

    public void setDrawFinish(boolean drawFinish)
    {
        this.drawFinish = drawFinish;
    }

    public void setPause(boolean pause)
    {
        this.pause = pause;
    }

    public void setModulation(boolean modulation)
    {
        this.modulation = modulation;
    }

    public void setInductorInner(boolean inductorInner)
    {
        this.inductorInner = inductorInner;
    }

    public void setInductorExternal(boolean inductorExternal)
    {
        this.inductorExternal = inductorExternal;
    }

    public void setSlide(boolean slide)
    {
        this.slide = slide;
    }

    public void setSlide2(boolean slide2)
    {
        this.slide2 = slide2;
    }

    public void setSlide3(boolean slide3)
    {
        this.slide3 = slide3;
    }

    public boolean isDrawFinish()
    {
        return drawFinish;
    }

    public boolean isPause()
    {
        return pause;
    }

    public boolean isModulation()
    {
        return modulation;
    }

    public boolean isInductorInner()
    {
        return inductorInner;
    }

    public boolean isInductorExternal()
    {
        return inductorExternal;
    }

    public boolean isSlide()
    {
        return slide;
    }

    public boolean isSlide2()
    {
        return slide2;
    }

    public boolean isSlide3()
    {
        return slide3;
    }

    public ByteOptions()
    {

    }

    /**
     * Takes drawFinish from index 7 of the array that JavaBinConverter.getBooleanArray returns,
     * down to slide3 at index 0. This matches getValue, which puts drawFinish in bit 0, only if
     * that array lists the bits from the highest down.
     */
    public ByteOptions(byte value)
    {
        boolean[] bools = JavaBinConverter.getBooleanArray(value);
        drawFinish = bools[7];
        pause = bools[6];
        modulation = bools[5];
        inductorInner = bools[4];
        inductorExternal = bools[3];
        slide = bools[2];
        slide2 = bools[1];
        slide3 = bools[0];
    }

    public ByteOptions(ByteOptions byteOptions)
    {
        drawFinish = byteOptions.isDrawFinish();
        pause = byteOptions.isPause();
        modulation = byteOptions.isModulation();
        inductorInner = byteOptions.isInductorInner();
        inductorExternal = byteOptions.isInductorExternal();
        slide = byteOptions.isSlide();
        slide2 = byteOptions.isSlide2();
        slide3 = byteOptions.isSlide3();
    }

    public byte getValue()
    {
        byte result = 0;
        boolean[] flags = {
                drawFinish,
                pause,
                modulation,
                inductorInner,
                inductorExternal,
                slide,
                slide2,
                slide3
        };

        // Each flag's array index is its bit number, from drawFinish in bit 0 up to slide3 in bit
        // 7. For example, drawFinish and modulation set give 1 | 4 = 0x05, while slide3 alone
        // gives 1 << 7 = 128, which the compound |= narrows to the byte -128.
        for (int n = 0; n < flags.length; ++n)
        {
            if (flags[n]) result |= (1 << n);
        }
        return result;
    }
}
