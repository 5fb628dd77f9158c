/*
 * Holds the base URL for the v2 mobile API as a reassignable static field.
 */
package cn.garmevio.photo.analytics.share;

public class ApiConfig{
	public static class Endpoints{

		public static String BASE_URL = "http://m.photo-site.example/photo/mobile/v2/";
	}
}
