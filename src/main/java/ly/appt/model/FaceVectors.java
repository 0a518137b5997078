/*
 * Holds facial landmark points and can rescale them to another image width or externalize them as
 * ten ints. writeExternal and readExternal share a fixed order: left eye, left ear, right eye,
 * right ear, mouth, each written as x then y. The ears are optional, so the constructors and scale
 * handle them apart from the eyes and mouth.
 */
package ly.appt.model;

import android.graphics.Point;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class FaceVectors implements Externalizable {
    public transient Point leftEye;
    public transient Point rightEye;
    public transient Point leftEar;
    public transient Point rightEar;
    public transient Point mouth;

    /**
     * For deserialization, which fills the points through readExternal.
     */
    public FaceVectors() {
    }

    public FaceVectors(Point leftEye, Point rightEye, Point mouth) {
        this.leftEye = leftEye;
        this.rightEye = rightEye;
        this.mouth = mouth;
    }

    public FaceVectors(Point leftEye, Point leftEar, Point rightEye, Point rightEar, Point mouth) {
        this.leftEye = leftEye;
        this.leftEar = leftEar;
        this.rightEye = rightEye;
        this.rightEar = rightEar;
        this.mouth = mouth;
    }

    /**
     * The eyes and mouth are scaled only when all three are set, and the ears only when both are
     * set; a group with any null is left untouched.
     */
    public void scale(int origW, int scaleW) {
        if(this.leftEye!=null && this.rightEye!=null && this.mouth!=null)
        {
            this.scale(leftEye, origW, scaleW);
            this.scale(rightEye, origW, scaleW);
            this.scale(mouth, origW, scaleW);
        }

        if(this.leftEar!=null && this.rightEar!=null)
        {
            this.scale(leftEar, origW, scaleW);
            this.scale(rightEar, origW, scaleW);
        }
    }

    /**
     * Both axes use the width ratio, and int arithmetic truncates toward zero: x=101, origW=200,
     * scaleW=100 gives 50. An origW of zero throws ArithmeticException.
     */
    private void scale(Point point, int origW, int scaleW) {
        int x = point.x, y = point.y;
        y = (y * scaleW) / origW;
        x = (x * scaleW) / origW;
        point.x = x;
        point.y = y;
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException {
        int x, y;

        x = input.readInt();
        y = input.readInt();
        leftEye = new Point(x, y);

        x = input.readInt();
        y = input.readInt();
        leftEar = new Point(x, y);

        x = input.readInt();
        y = input.readInt();
        rightEye = new Point(x, y);

        x = input.readInt();
        y = input.readInt();
        rightEar = new Point(x, y);

        x = input.readInt();
        y = input.readInt();
        mouth = new Point(x, y);
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        output.writeInt(leftEye.x);
        output.writeInt(leftEye.y);

        // An absent ear is written as (0,0) so the record always has ten ints; readExternal turns
        // it back into Point(0,0), not null.
        if(leftEar != null) {
            output.writeInt(leftEar.x);
            output.writeInt(leftEar.y);
        }
        else {
            output.writeInt(0);
            output.writeInt(0);
        }

        output.writeInt(rightEye.x);
        output.writeInt(rightEye.y);

        if(rightEar != null) {
            output.writeInt(rightEar.x);
            output.writeInt(rightEar.y);
        }
        else {
            output.writeInt(0);
            output.writeInt(0);
        }

        output.writeInt(mouth.x);
        output.writeInt(mouth.y);
    }
}
