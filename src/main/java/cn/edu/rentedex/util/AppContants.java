/*
 * Holds the shared server base URL and a static, mutable go-back URL string.
 */
package cn.edu.rentedex.util;

public class AppContants {

	public static final String BaseUrl = "https://campus.example";
	public static  String GobackUrl = "";
}
