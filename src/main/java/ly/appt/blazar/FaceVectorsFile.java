/*
 * Derives facial landmarks from detected eye, mouth and optional ear positions, and writes them as
 * a text file. CreateFromFaceVectors first normalizes pixel points to a bottom-left origin and
 * finds the face's tilt from the eye midpoint toward the mouth. It then rotates the points
 * upright, estimates mouth corners, chin, head top and ears with fixed ratios, and rotates the
 * estimates back. writeFile prints a count followed by one "x y" line per landmark.
 */
package ly.appt.blazar;

import android.graphics.Point;
import android.graphics.PointF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import ly.appt.model.FaceVectors;

class FaceVectorsFile {
	/**
	 * Float approximation of pi used by the angle helpers.
	 */
	static float PI = 3.1415927f;
	protected PointF leftEye;					
	protected PointF rightEye;					
	protected PointF mouthCenter;				
	protected PointF mouthLeft;					
	protected PointF mouthRight;				
	protected PointF leftEar;					
	protected PointF rightEar;					
	protected PointF chin;						
	protected PointF headTop;					
	protected PointF eyebrowCenter;			
	protected PointF mustache;					

	FaceVectorsFile(PointF leftEye, PointF rightEye, PointF mouthCenter, PointF mouthLeft, PointF mouthRight,PointF leftEar, PointF rightEar, PointF chin, PointF headTop,PointF eyebrowCenter, PointF mustache)
	{
		this.leftEye = leftEye;					
		this.rightEye = rightEye;					
		this.mouthCenter = mouthCenter;				
		this.mouthLeft = mouthLeft;					
		this.mouthRight = mouthRight;				
		this.leftEar = leftEar;					
		this.rightEar = rightEar;					
		this.chin = chin;						
		this.headTop = headTop;					
		this.eyebrowCenter = eyebrowCenter;			
		this.mustache = mustache;					
	}

	/**
	 * Both coordinates are divided by height, and y is flipped. With height 100, the point (30,
	 * 20) becomes (0.3, 0.8).
	 */
	public static PointF moveOriginToBottomLeftAndNormalize(Point pt, float height){
		return new PointF(pt.x/height, (height-pt.y)/height);
	}

	/**
	 * Returns the angle of the vector from a to b in [0, 2π), measured counterclockwise from +x.
	 * Branching on the signs of dx and dy keeps atan's argument finite. For example, dx = -1 and
	 * dy = -1 gives π + atan(1) = 5π/4.
	 */
	static float cal_angle(float ax, float ay, float bx, float by)
	{
		float dx = (bx - ax);
		float dy = (by - ay);
		float stheta = 0;
		if(dy > 0){
			if(dx > 0){
				stheta = (float)Math.atan(dy/dx);
			}
			else if(dx == 0)
			{
				stheta = PI*0.5f;
			}
			else
			{
				stheta = PI*0.5f + (float)Math.atan(-dx/dy);
			}	 
		}
		else if(dy == 0)
		{
			if(dx >= 0)
			{
				stheta = 0; 
			}
			else
			{
				stheta = PI;
			}
		}
		else
		{
			if(dx > 0){
				stheta = PI*1.5f + (float)Math.atan(-dx/dy);
			}
			else if(dx == 0)
			{
				stheta = PI*1.5f;
			}
			else
			{
				stheta = PI + (float)Math.atan(dy/dx);
			}	 
		}

		return stheta;
	}

	/**
	 * Shifts the angle so that a point straight below a (3π/2) yields 0. That makes a vertical
	 * face have no tilt.
	 */
	static float cal_angle2(float ax, float ay, float bx, float by)
	{
		return cal_angle(ax, ay, bx, by) - 1.5f*PI;
	}

	public static FaceVectorsFile CreateFromFaceVectors(FaceVectors vectors, int canvasSize)
	{
		PointF LeftEye = moveOriginToBottomLeftAndNormalize(vectors.leftEye, canvasSize);					
		PointF RightEye = moveOriginToBottomLeftAndNormalize(vectors.rightEye, canvasSize);				
		PointF Mouth = moveOriginToBottomLeftAndNormalize(vectors.mouth, canvasSize);				

		// Coincident eyes make the eye distance 0, and cosTheta and sinTheta become NaN.
		double eyeDistance = Math.sqrt(Math.pow((RightEye.x-LeftEye.x),2)+Math.pow((RightEye.y-LeftEye.y),2));
		double cosTheta = (RightEye.x-LeftEye.x)/eyeDistance;
		double sinTheta = (RightEye.y-LeftEye.y)/eyeDistance;
		
		PointF p0 = new PointF();
		PointF p1 = new PointF();
		PointF q0 = new PointF();
		PointF q1 = new PointF();
		
		// p0 is the eye midpoint, and p0→p1 is a unit step perpendicular to the eye line. With
		// level eyes (cos 1, sin 0), that step is (0, -1). q0→q1 runs through the mouth parallel
		// to the eye line, so their intersection is the mouth projected onto the face's center
		// line.
		p0.x = (LeftEye.x+RightEye.x)/2;
		p0.y = (LeftEye.y+RightEye.y)/2;
		p1.x = p0.x + (float)sinTheta;
		p1.y = p0.y + (float)(-cosTheta);
		q0.x = Mouth.x;
		q0.y = Mouth.y;
		q1.x = q0.x + (float)cosTheta;
		q1.y = q0.y + (float)sinTheta;
		PointF crossPoint = Cross_LineVSLine(p0, p1, q0, q1);
		
		// If the projection falls outside the normalized canvas, the raw mouth point is used
		// instead.
		if(crossPoint == null)
			crossPoint = Mouth;
		
		// If the mouth projection lies directly below the eye midpoint, the tilt is 0 and the
		// rotations below leave the points unchanged.
		float angleThiRot = cal_angle2((0.5f*(LeftEye.x+RightEye.x)), (0.5f*(LeftEye.y+RightEye.y)), crossPoint.x, crossPoint.y);

		float sinNegTheta = (float)Math.sin(-angleThiRot);
		float cosNegTheta = (float)Math.cos(-angleThiRot);

		// Each upright point is rotated by the negated tilt about the eye midpoint m: x' =
		// (x-mx)cos - (y-my)sin + mx, and y' = (x-mx)sin + (y-my)cos + my.
		float uprightLeftEye_x = (LeftEye.x-0.5f*(LeftEye.x+RightEye.x))*cosNegTheta + (0.5f*(LeftEye.x+RightEye.x)) - (LeftEye.y-0.5f*(LeftEye.y+RightEye.y))*sinNegTheta;
		float uprightLeftEye_y = (LeftEye.x-0.5f*(LeftEye.x+RightEye.x))*sinNegTheta + (0.5f*(LeftEye.y+RightEye.y)) + (LeftEye.y-0.5f*(LeftEye.y+RightEye.y))*cosNegTheta;

		float uprightRightEye_x = (RightEye.x-0.5f*(LeftEye.x+RightEye.x))*cosNegTheta + (0.5f*(LeftEye.x+RightEye.x)) - (RightEye.y-0.5f*(LeftEye.y+RightEye.y))*sinNegTheta;
		float uprightRightEye_y = (RightEye.x-0.5f*(LeftEye.x+RightEye.x))*sinNegTheta + (0.5f*(LeftEye.y+RightEye.y)) + (RightEye.y-0.5f*(LeftEye.y+RightEye.y))*cosNegTheta;

		float uprightMouth_x = (crossPoint.x-0.5f*(LeftEye.x+RightEye.x))*cosNegTheta + (0.5f*(LeftEye.x+RightEye.x)) - (crossPoint.y-0.5f*(LeftEye.y+RightEye.y))*sinNegTheta;
		float uprightMouth_y = (crossPoint.x-0.5f*(LeftEye.x+RightEye.x))*sinNegTheta + (0.5f*(LeftEye.y+RightEye.y)) + (crossPoint.y-0.5f*(LeftEye.y+RightEye.y))*cosNegTheta;

		// Chin & Mouth
		float mou2_y=uprightMouth_y;
		// Mouth corners sit 70% of the way from the mouth toward each eye's x. With eyes at 0.4
		// and 0.6 and the mouth at 0.5, the corners are at 0.43 and 0.57.
		float cha1_x=(uprightMouth_x-(uprightMouth_x-uprightLeftEye_x)*0.7f);
		float cha2_x=(uprightMouth_x+(uprightRightEye_x-uprightMouth_x)*0.7f);
		// The chin lies below the mouth by the mouth width. In that example, a mouth y of 0.4
		// gives a chin y of 0.4 - 0.14 = 0.26.
		float cha_y=mou2_y-(cha2_x-cha1_x);

		// headTop & ear
		float headTop_x = 0.5f*(uprightLeftEye_x + uprightRightEye_x);
		// The head top mirrors the chin across the eye line. Eyes at y 0.6 and a chin at 0.26 give
		// 0.6 + 0.34 = 0.94.
		float headTop_y = 0.5f*(uprightLeftEye_y + uprightRightEye_y) + (0.5f*(uprightLeftEye_y + uprightRightEye_y) - cha_y);

		// Ears lie beyond each eye by 1.05 times its horizontal offset from the mouth. A left eye
		// at 0.4 with the mouth at 0.5 gives 0.4 - 0.105 = 0.295.
		float ear1_x = uprightLeftEye_x - 1.05f * (uprightMouth_x - uprightLeftEye_x);
		float ear2_x = uprightRightEye_x + 1.05f * (uprightRightEye_x - uprightMouth_x);

		// rotate the aligned points back into the original orientation
		float sinPosTheta = -sinNegTheta;

		// The eyes stay as normalized, because rotating them upright and back would return the
		// same points. mouthCenter is the projected point, not the raw mouth.
		PointF lefteye 		= LeftEye;
		PointF righteye		= RightEye;
		PointF mouthcenter 	= crossPoint;
		PointF mouthleft 	= new PointF((cha1_x-0.5f*(LeftEye.x+RightEye.x))*cosNegTheta + (0.5f*(LeftEye.x+RightEye.x)) - (mou2_y-0.5f*(LeftEye.y+RightEye.y))*sinPosTheta,
				(mou2_y-0.5f*(LeftEye.y+RightEye.y))*cosNegTheta + ((cha1_x-0.5f*(LeftEye.x+RightEye.x))*sinPosTheta + (0.5f*(LeftEye.y+RightEye.y))));
		PointF mouthright 	= new PointF((cha2_x-0.5f*(LeftEye.x+RightEye.x))*cosNegTheta + (0.5f*(LeftEye.x+RightEye.x)) - (mou2_y-0.5f*(LeftEye.y+RightEye.y))*sinPosTheta,
				(mou2_y-0.5f*(LeftEye.y+RightEye.y))*cosNegTheta + ((cha2_x-0.5f*(LeftEye.x+RightEye.x))*sinPosTheta + (0.5f*(LeftEye.y+RightEye.y))));
		// Detected ears are used only when both are present. Otherwise each estimated ear is
		// placed at its eye's upright height and rotated back.
		PointF leftear 		= vectors.leftEar!=null && vectors.rightEar!=null ? 
				moveOriginToBottomLeftAndNormalize(vectors.leftEar, canvasSize) :
				new PointF((ear1_x-0.5f*(LeftEye.x+RightEye.x))*cosNegTheta + (0.5f*(LeftEye.x+RightEye.x)) - (uprightLeftEye_y-0.5f*(LeftEye.y+RightEye.y))*sinPosTheta,
						(ear1_x-0.5f*(LeftEye.x+RightEye.x))*sinPosTheta + (0.5f*(LeftEye.y+RightEye.y)) + (uprightLeftEye_y-0.5f*(LeftEye.y+RightEye.y))*cosNegTheta);
		PointF rightear 	= vectors.leftEar!=null && vectors.rightEar!=null ? 
				moveOriginToBottomLeftAndNormalize(vectors.rightEar, canvasSize) :
				new PointF((ear2_x-0.5f*(LeftEye.x+RightEye.x))*cosNegTheta + (0.5f*(LeftEye.x+RightEye.x)) - (uprightRightEye_y-0.5f*(LeftEye.y+RightEye.y))*sinPosTheta,
						(ear2_x-0.5f*(LeftEye.x+RightEye.x))*sinPosTheta + (0.5f*(LeftEye.y+RightEye.y)) + (uprightRightEye_y-0.5f*(LeftEye.y+RightEye.y))*cosNegTheta);
		PointF chin 		= new PointF((uprightMouth_x-0.5f*(LeftEye.x+RightEye.x))*cosNegTheta + (0.5f*(LeftEye.x+RightEye.x)) - (cha_y-0.5f*(LeftEye.y+RightEye.y))*sinPosTheta,
				(uprightMouth_x-0.5f*(LeftEye.x+RightEye.x))*sinPosTheta + (0.5f*(LeftEye.y+RightEye.y)) + (cha_y-0.5f*(LeftEye.y+RightEye.y))*cosNegTheta);
		PointF head 		= new PointF((headTop_x-0.5f*(LeftEye.x+RightEye.x))*cosNegTheta + (0.5f*(LeftEye.x+RightEye.x)) - (headTop_y-0.5f*(LeftEye.y+RightEye.y))*sinPosTheta,
				(headTop_x-0.5f*(LeftEye.x+RightEye.x))*sinPosTheta + (0.5f*(LeftEye.y+RightEye.y)) + (headTop_y-0.5f*(LeftEye.y+RightEye.y))*cosNegTheta);
		// The eyebrow center is set to the eye midpoint. extra stays at (0, 0), and writeFile
		// never writes it.
		PointF brows 		= new PointF(0.5f*(LeftEye.x + RightEye.x), 0.5f*(LeftEye.y + RightEye.y));
		PointF extra 		= new PointF();

		return new FaceVectorsFile(lefteye, righteye, mouthcenter, mouthleft, mouthright, leftear, rightear, chin, head, brows, extra);
	}

	/**
	 * Intersects line p0→p1 with line q0→q1 using the parameter t along the p line. t =
	 * ((q1-p0)×s)/(r×s), where r = p1-p0 and s = q1-q0. Using q1 instead of q0 gives the same
	 * cross product, because s×s = 0.
	 */
	static PointF Cross_LineVSLine(PointF p0, PointF p1, PointF q0, PointF q1){

		double divisor = (p1.x - p0.x)*(q1.y - q0.y) - (p1.y - p0.y)*(q1.x-q0.x);
		double dividend = (q1.y - q0.y)*(q1.x - p0.x) - (q1.x - q0.x)*(q1.y - p0.y);

		double t = dividend/divisor;

		PointF c = new PointF();
		c.x = p0.x + (float)t*(p1.x - p0.x);
		c.y = p0.y + (float)t*(p1.y - p0.y);

		// Null is returned when the intersection leaves the unit square that normalized
		// coordinates occupy.
		if(c.x < 0 || c.x > 1 || c.y < 0 || c.y > 1)
		{
			return null;
		}
		else
		{
			return c;
		}
	}

	protected void writePoint(PointF p, PrintStream out)
	{
		// Coordinates are printed with Java's default float formatting, separated by one space.
		out.print(p.x);
		out.print(" ");
		out.print(p.y);
		out.println();
	}
	
	public void writeFile(String path)
	{

		File modelFile = new File(path);
		if(modelFile.exists())
			modelFile.delete();

		PrintStream out = null;

		try {
			out = new PrintStream(new FileOutputStream(modelFile));
			// The count of 10 matches the ten points written below, and mustache is left out. A
			// reader of this file would rely on that count.
			out.print(10);
			out.println();
			writePoint(leftEye,out);
			writePoint(rightEye,out);
			writePoint(mouthCenter,out);
			writePoint(mouthLeft,out);
			writePoint(mouthRight,out);
			writePoint(leftEar,out);
			writePoint(rightEar,out);
			writePoint(chin,out);
			writePoint(headTop,out);
			writePoint(eyebrowCenter,out);
		}
		catch(Exception e)
		{
			// Errors are only printed, so the file may be left partly written and the caller is
			// not told.
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(out != null)
					out.close();
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
	}
}
