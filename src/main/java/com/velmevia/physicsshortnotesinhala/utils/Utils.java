/*
 * Static helpers: distinct random indexes, a URL syntax check, a UUID string, date ordering of an
 * answer map and a percentage score.
 */
package com.velmevia.physicsshortnotesinhala.utils;

import android.util.Log;

import com.velmevia.physicsshortnotesinhala.domains.Answer;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Utils {
    public Utils() {}
    /**
     * Stepping i back on a repeat redraws until size distinct values in [0, range) exist, so size
     * must not exceed range or the loop never ends.
     */
    public static ArrayList<Integer> randomArrayList(int size,int range) {
        ArrayList<Integer> randomArrayList = new ArrayList<>();
        Random random = new Random();
        for(int i=0 ; i < size ; i++){
            int randomNumber = random.nextInt(range);
            if(!randomArrayList.contains(randomNumber)){
                randomArrayList.add(randomNumber);
            }else{
                i--;
            }
        }
        return randomArrayList;
    }
    public static boolean isUrlValid(String url) {
        try {
            URL u = new URL(url);
            u.toURI();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    public static String randomUUID(){
        return  UUID.randomUUID().toString();
    }

    /**
     * Orders entries by each Answer's date via compareTo; a NullPointerException while sorting is
     * logged and the list is still returned.
     */
    public static List<Map.Entry<String, Answer>> sortAnswerMap(Map<String, Answer> unsortMap) {

        // 1. Convert Map to List of Map
        List<Map.Entry<String, Answer>> list = new ArrayList<Map.Entry<String, Answer>>(unsortMap.entrySet());
        try {
            // 2. Sort list with Collections.sort(), provide a custom Comparator
            Collections.sort(list, new Comparator<Map.Entry<String, Answer>>() {
                @Override
                public int compare(Map.Entry<String, Answer> o1, Map.Entry<String, Answer> o2) {
                    return o1.getValue().date.compareTo(o2.getValue().date);
                }
            });
        }catch (NullPointerException nE){
            Log.e("Utils Method : ", nE.getMessage());
        }

        //classic iterator example
        for (Iterator<Map.Entry<String, Answer>> it = list.iterator(); it.hasNext(); ) {
            Map.Entry<String, Answer> entry = it.next();
            System.out.println(entry.getKey() + " == " + entry.getValue().desc);
        }

        return list;
    }

    /**
     * Float division then truncation: 2 correct and 1 incorrect give 66.67, returned as 66; with
     * no answers 0/0 is NaN, which the cast turns into 0.
     */
    public static  int calculateScore(int correctCount,int inorrectCount,int time){
       return (int) ((correctCount * 100f)/(inorrectCount + correctCount));
    }
}
