/*
 * Declares an empty class with no fields, methods or behavior of its own.
 */
package cn.edu.rentedex.util;

public class DownLoadManager {

}
