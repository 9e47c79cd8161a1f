/*
 * Converts arrays of boxed Float or Integer to primitive arrays. Null input passes through as
 * null, and empty input maps to a shared zero-length constant.
 */
package com.yy.webgame.runtime.none;

public class ArrayUtils {
    public static final float[] EMPTY_FLOAT_ARRAY = new float[0];

    /**
     * Null elements become defaultValue, so [1.5, null] with default 0 gives [1.5, 0.0].
     */
    public static float[] toFloatArray(Float[] arr,float defaultValue){
        if (arr == null) {
            return null;
        }
        if (arr.length == 0) {
            return EMPTY_FLOAT_ARRAY;
        }
        float[] result = new float[arr.length];
        for (int i=0; i< arr.length; i++) {
            Float floatObj=arr[i];
            result[i] = floatObj == null ? defaultValue : floatObj.floatValue();
        }
        return result;
    }

    public static final int[] EMPTY_INT_ARRAY = new int[0];

    public static int[] toIntArray(Integer[] arr){
        if(arr==null){
            return null;
        }
        if(arr.length==0){
            return EMPTY_INT_ARRAY;
        }
        int[] result=new int[arr.length];
        for(int i=0;i<arr.length;i++){
            // There is no default here: a null element throws NullPointerException when unboxed.
            result[i]=arr[i].intValue();
        }
        return result;
    }
}
