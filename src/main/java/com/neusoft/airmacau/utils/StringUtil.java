/*
 * Null-safe emptiness check; whitespace-only strings count as non-empty.
 */
package com.neusoft.airmacau.utils;

public class StringUtil {
   public  static boolean  isNullOrEmpty(String str){
        return str == null || str.length() == 0;
   }
}
