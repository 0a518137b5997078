/*
 * Stand-in for the native face renderer (a JNI library that is not part of this project). It
 * draws nothing: it only follows the state that the app reads back. Calls that return an int
 * report success (1); didEditEnough() is true once a touch has moved in edit mode.
 */
package com.apptly.glJni;

public class GL2JNILib {

    private static final int SUCCESS = 1;

    private boolean mEditMode = false;
    private boolean mEditMoved = false;

    public void setGenMode(int genMode) {
    }

    public void initJNI() {
    }

    public void setDeviceParam(int param) {
    }

    public void initACP() {
    }

    public void setCurrFace(int face) {
    }

    public void setViewport(int width, int height) {
    }

    public void loadmodify(String path, int mode) {
    }

    public void initAnimate(int animate) {
    }

    public int faceInitialize(String faceMesh, String fatbMesh, String mrphMesh, String mrphPoint,
                              String teethTexture, String fatb, String fats, String ufat, String wig2,
                              String face, String teeth2Texture, String faceCoordinates) {
        return SUCCESS;
    }

    public int faceInitializeRaw(String faceMesh, String fatbMesh, String mrphMesh, String mrphPoint,
                                 String teethTexture, String fatb, String fats, String ufat, String wig2,
                                 String face, String teeth2Texture, String faceCoordinates,
                                 int[] pixels, int width, int height) {
        return SUCCESS;
    }

    public void makeFatReq() {
    }

    public void faceDraw(int width, int height) {
    }

    public void saveFeaturePoints(String path) {
    }

    public void updateThumbnail() {
    }

    public void applyMonsterfyEffect(int effectMode) {
    }

    public void startMonsterfyEvent(int event) {
    }

    public void stopAllEvents() {
    }

    public void makeAction(int action) {
    }

    public void startMedusaStone() {
    }

    public void startDevilTongue() {
    }

    public void stopDevilTongue() {
    }

    public void demonFireStart() {
    }

    public void stopBiteAnimation() {
    }

    public void setPropNumber(int prop) {
    }

    public void handleActionDown(float x, float y) {
    }

    public void handleActionMove(float x, float y) {
        if (mEditMode) {
            mEditMoved = true;
        }
    }

    public void handleActionUp(float x, float y) {
    }

    public void enterToEditMode() {
        mEditMode = true;
        mEditMoved = false;
    }

    public boolean didEditEnough() {
        return mEditMoved;
    }

    public void applyEditResult() {
        mEditMode = false;
    }

    public void cancelEditResult() {
        mEditMode = false;
    }

    public void ffmpegPipe(String command, int width, int height, int action, int length, int delay, int fps) {
    }

    public void ffmpeg(String command) {
    }
}
