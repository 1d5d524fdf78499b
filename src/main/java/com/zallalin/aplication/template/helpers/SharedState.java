/*
 * A lazily created singleton that carries the bitmaps passed between screens and a string map.
 * Static fields hold the current face-part selections, the camera facing and the per-part counts.
 * countFaceParts sets those counts by reflecting over the public fields of FaceParts.
 */
package com.zallalin.aplication.template.helpers;

import android.graphics.Bitmap;
import android.hardware.Camera;

import com.zallalin.aplication.template.resources.FaceParts;

import java.lang.reflect.Field;
import java.util.HashMap;

public class SharedState {
    public Bitmap previewBitmap;
    public Bitmap shareBitmap;
    HashMap<String, String> values = new HashMap<>();
    public static int selectedMouth = 0;
    public static int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    public static int selectedCategory = 0;
    public static int selectedEyes = 1;
    public static int selectedNose = 0;
    public static int selectedHead = 0;
    public static int eyesCount;
    public static int noseCount;
    public static int headCount;
    public static int mouthCount;

    private static SharedState instance;

    public static SharedState getInstance(){
        if(instance == null){
            instance = new SharedState();
        }
        return instance;
    }

    private SharedState(){}

    /**
     * Returns false only if put throws; HashMap accepts null keys and values.
     */
    public boolean putValue(String key, String value){
        try{
            this.values.put(key, value);
            return true;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    // Counts the numbered face part fields (eyes_N, nose_N, head_N, mouth_N)
    public void countFaceParts(){

        // getFields returns public fields only, inherited ones included.
        Field[] fields = FaceParts.class.getFields();
        // All four counts are zeroed first, so calling this again does not add to earlier totals.
        SharedState.eyesCount = 0;
        SharedState.headCount = 0;
        SharedState.mouthCount = 0;
        SharedState.noseCount = 0;

        for(Field f : fields){
            if(f.getName().startsWith("eyes_")){
                // Only names with a digit straight after the prefix count, so "eyes_3" is counted
                // and "eyes_left" is not.
                if(Character.isDigit(f.getName().charAt("eyes_".length()))) {
                    SharedState.eyesCount++;
                }
            }else if(f.getName().startsWith("nose_")){
                if(Character.isDigit(f.getName().charAt("nose_".length()))) {
                    SharedState.noseCount++;
                }
            }else if(f.getName().startsWith("head_")){
                if(Character.isDigit(f.getName().charAt("head_".length()))) {
                    SharedState.headCount++;
                }
            }else if(f.getName().startsWith("mouth_")){
                if(Character.isDigit(f.getName().charAt("mouth_".length()))) {
                    SharedState.mouthCount++;
                }
            }

        }
    }


}
