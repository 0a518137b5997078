/*
 * Creates and initializes the native GL bridge, then derives fixed asset file paths from one root
 * directory. The constructor sets the generation mode from ALAppController before calling initJNI.
 * The getters only return the values built there.
 */
package ly.appt.blazar;

import com.apptly.glJni.GL2JNILib;

import ly.appt.ALAppController;

public class Engine {
	protected String face_meshpath;
	protected String mrph_point_path;
	protected String mrph_mesh_path;
	protected String teeth_texture_path;
	protected String fatb_mesh_path;
	protected String faceModifyPath;
	protected String teeth2_texture_path;	
	
	protected GL2JNILib gl2jniLib = null;
	
	public Engine(String rootPath)
	{
		this.faceModifyPath = rootPath;
		
		gl2jniLib = new GL2JNILib();
		// The generation mode is passed to the native library before initJNI is called.
		gl2jniLib.setGenMode(ALAppController.getGenMode());
		gl2jniLib.initJNI();
		
		// Paths are joined by plain concatenation, so rootPath needs a trailing separator. For
		// example, "/data/m/" gives "/data/m/face_mesh.bin", while "/data/m" gives
		// "/data/mface_mesh.bin".
		face_meshpath = faceModifyPath+ "face_mesh.bin";
		fatb_mesh_path = faceModifyPath+ "brft_mesh.bin";
		mrph_mesh_path = faceModifyPath+ "age_mrph_mesh.bin";
		mrph_point_path = faceModifyPath+ "mrph_point.txt";
		teeth_texture_path = faceModifyPath+ "teeth.tga";
		teeth2_texture_path = faceModifyPath+ "teeth_old.tga";	
	}

	public GL2JNILib getGl2jniLib() {
		return gl2jniLib;
	}

	public String getFaceModifyPath() {
		return faceModifyPath;
	}

	public String getFace_meshpath() {
		return face_meshpath;
	}

	public String getFatb_mesh_path() {
		return fatb_mesh_path;
	}

	public String getMrph_mesh_path() {
		return mrph_mesh_path;
	}

	public String getMrph_point_path() {
		return mrph_point_path;
	}

	public String getTeeth_texture_path() {
		return teeth_texture_path;
	}

	public String getTeeth2_texture_path() {
		return teeth2_texture_path;
	}
	
}
