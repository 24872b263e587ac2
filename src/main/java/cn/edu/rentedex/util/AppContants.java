package cn.edu.rentedex.util;

public class AppContants {

	public static final String BaseUrl = "http://campus.example";
	public static  String GobackUrl = "";
}
