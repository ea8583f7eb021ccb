/*
 * Wraps the server's HTTP API in a lazily created singleton. A Retrofit instance, built from a
 * base URL returned by TCConstants.serverUrl and a custom converter factory, implements the nested
 * TreeCheckerApiService interface. Most public methods build form fields or a JSON body, add the
 * current user id and device id as query parameters, and enqueue the call asynchronously. Every
 * response passes through ValidateCallback, which forwards HTTP successes and turns other statuses
 * into failures that are also logged through CloudFirestoreManager. Callers must go through
 * getInstance, because mService is only assigned there.
 */
package cz.privotec.treecheck.ApiManager;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import cz.privotec.treecheck.ApiManager.Objects.Activities.Activities;
import cz.privotec.treecheck.ApiManager.Objects.AppSettings;
import cz.privotec.treecheck.ApiManager.Objects.Chapter;
import cz.privotec.treecheck.ApiManager.Objects.Genera.Genera;
import cz.privotec.treecheck.ApiManager.Objects.Genera.GenusDetail;
import cz.privotec.treecheck.ApiManager.Objects.Identification.IdentificationSuggestions;
import cz.privotec.treecheck.ApiManager.Objects.Tree.Tree;
import cz.privotec.treecheck.ApiManager.Objects.Tree.TreeDetail;
import cz.privotec.treecheck.ApiManager.Objects.Tree.TreeEvapotranspiration;
import cz.privotec.treecheck.ApiManager.Objects.Tree.TreeImpressionStats;
import cz.privotec.treecheck.ApiManager.Objects.UserHerbarium;
import cz.privotec.treecheck.ApiManager.Objects.UserStats;
import cz.privotec.treecheck.ApiManager.Objects.Visit;
import cz.privotec.treecheck.ApiManager.RequestObjects.CreateTree;
import cz.privotec.treecheck.ApiManager.RequestObjects.IdentifyTree;
import cz.privotec.treecheck.ApiManager.RequestObjects.ManageHerbarium;
import cz.privotec.treecheck.ApiManager.Retrofit.JsonOrStringConverterFactory;
import cz.privotec.treecheck.TCApplication;
import cz.privotec.treecheck.UserManager.UserManager;
import cz.privotec.treecheck.classes.MyHerbal.MyHerbalFilter;
import cz.privotec.treecheck.classes.helpers.TCConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class ApiManager
{

	/**
	 * Holds the shared instance; it stays null until the first getInstance call builds it.
	 */
	private static ApiManager mInstance;

	/**
	 * Generated by Retrofit from the interface below; every request method of this class goes
	 * through it.
	 */
	private TreeCheckerApiService mService;
	private Retrofit              mRetrofit;

	/**
	 * Gets instance of this class respecting singleton pattern.
	 *
	 * @return Instance of this class
	 */
	public static ApiManager getInstance()
	{
		// Only the first call builds the Retrofit stack; later calls return the same object with
		// its existing service.
		if (mInstance == null)
		{
			mInstance = new ApiManager();

			Retrofit.Builder builder = new Retrofit.Builder();
			// Endpoint paths in TreeCheckerApiService are relative to this base URL, except
			// getChapterStory, which passes an absolute URL.
			mInstance.mRetrofit = builder
					.baseUrl(TCConstants.serverUrl("https://treecheck.example/api/v0/"))
					.addConverterFactory(new JsonOrStringConverterFactory())
					.build();

			mInstance.mService = mInstance.mRetrofit.create(TreeCheckerApiService.class);
		}

		return mInstance;
	}

	/**
	 * The given uuid is sent both as the user_id form field and as the user_id query parameter,
	 * while most other methods take the query user id from UserManager.
	 */
	public void userStats(String uuid, Callback<UserStats> callback)
	{
		Map<String, String> fields = new HashMap<>();
		fields.put("user_id", uuid);

		mService.userStats(fields, uuid, getDeviceId()).enqueue(new ValidateCallback<>(callback));
	}

	public void setUserName(String userName, Callback<String> callback)
	{
		Map<String, String> fields = new HashMap<>();
		// The user_id form field here holds the device id, not the UserManager id that goes in the
		// query string.
		fields.put("user_id", getDeviceId());
		fields.put("user_name", userName);
		fields.put("user_lang", TCApplication.mInstance.defaultTCLanguage());

		// A null callback gets a fallback that only logs the body or stack trace, because
		// ValidateCallback would call methods on a null mCallback.
		if (callback != null)
			mService.setUserName(fields, UserManager.getInstance().getUserId(false), getDeviceId()).enqueue(new ValidateCallback<>(callback));
		else
			mService.setUserName(fields, UserManager.getInstance().getUserId(false), getDeviceId()).enqueue(new Callback<String>()
			{
				@Override
				public void onResponse(Call<String> call, Response<String> response)
				{
					if (response.body() != null)
						Log.d("setUserName", response.body());
				}

				@Override
				public void onFailure(Call<String> call, Throwable t)
				{
					t.printStackTrace();
				}
			});
	}

	public void deleteUserAccount(String uuid, Callback<String> callback)
	{
		Map<String, String> fields = new HashMap<>();
		fields.put("user_id", uuid);

		mService.deleteUserAccount(fields, UserManager.getInstance().getUserId(false), getDeviceId()).enqueue(new ValidateCallback<>(callback));
	}

	/**
	 * The bounding box is given by two corners: min supplies the lower latitude and longitude and
	 * max the upper ones.
	 */
	public void treeListForGPS(LatLng min, LatLng max, String lang, Callback<List<Tree>> callback)
	{
		// Values are Double objects left for Retrofit to turn into form strings; lang is omitted
		// entirely when null rather than sent empty.
		Map<String, Object> fields = new HashMap<>();

		fields.put("lat_max", max.latitude);
		fields.put("lat_min", min.latitude);
		fields.put("lon_max", max.longitude);
		fields.put("lon_min", min.longitude);
		if (lang != null)
			fields.put("lang", lang);

		mService.treeListForGPS(fields, UserManager.getInstance().getUserId(false), getDeviceId()).enqueue(new ValidateCallback<>(callback));
	}

	public void treeDetail(String acode, Callback<TreeDetail> callback)
	{
		Map<String, String> fields = new HashMap<>();
		fields.put("acode", acode);

		// The form field user_id is added only when getUserId(true) returns non-null, while the
		// query user_id always comes from getUserId(false).
		String user_id = UserManager.getInstance().getUserId(true);
		if (user_id != null)
			fields.put("user_id", user_id);

		mService.treeDetail(fields, UserManager.getInstance().getUserId(false), getDeviceId()).enqueue(new ValidateCallback<>(callback));
	}

	public void treeEvapotranspiration(String acode, Callback<TreeEvapotranspiration> callback)
	{
		Map<String, String> fields = new HashMap<>();
		fields.put("acode", acode);

		mService.treeEvapotranspiration(fields, UserManager.getInstance().getUserId(false), getDeviceId()).enqueue(new ValidateCallback<>(callback));
	}

	public void treeImpressionStats(String tree_id, Callback<TreeImpressionStats> callback)
	{
		Map<String, String> fields = new HashMap<>();
		fields.put("tree_id", tree_id);

		mService.treeImpressionStats(fields, UserManager.getInstance().getUserId(false), getDeviceId()).enqueue(new ValidateCallback<>(callback));
	}

	public void correctTreeLocation(String acode, double lat, double lon, Callback<String> callback)
	{
		Map<String, String> fields = new HashMap<>();
		fields.put("acode", acode);
		// Coordinates are formatted with String.valueOf, so 50.087 is sent as "50.087".
		fields.put("lat", String.valueOf(lat));
		fields.put("lon", String.valueOf(lon));

		mService.correctTreeLocation(fields, UserManager.getInstance().getUserId(false), getDeviceId()).enqueue(new ValidateCallback<>(callback));
	}

	public void getGenusDetail(Genera genera, Callback<GenusDetail> callback)
	{
		Map<String, String> fields = new HashMap<>();
		// Reads the genus name from the Genera object, so a null genera argument throws before any
		// request is made.
		fields.put("genus", genera.genera);

		String user_id = UserManager.getInstance().getUserId(true);
		if (user_id != null)
			fields.put("user_id", user_id);

		String lang = TCApplication.mInstance.defaultTCLanguage();
		if (lang != null)
			fields.put("lang", lang);

		mService.genusDetail(fields, UserManager.getInstance().getUserId(false), getDeviceId()).enqueue(new ValidateCallback<>(callback));
	}

	public void manageTreeInHerbarium(ManageHerbarium data, Callback<String> callback)
	{
		// Passing true makes a failed response report the server's error body text instead of the
		// response summary.
		mService.manageTreeInHerbarium(data.formData(), UserManager.getInstance().getUserId(false), getDeviceId())
		        .enqueue(new ValidateCallback<>(callback, true));
	}

	public void getUserHerbarium(List<MyHerbalFilter> filters, Callback<List<UserHerbarium>> callback)
	{
		Map<String, String> fields = new HashMap<>();
		// All three flags start as "false" and are switched to "true" only by a matching filter,
		// so the server always receives all three.
		fields.put("favourite", "false");
		fields.put("significant", "false");
		fields.put("in_herbarium", "false");

		if (filters != null)
			for (MyHerbalFilter filter : filters)
			{
				String key   = null;
				String value = "true";

				// Each filter is compared with filter.equals against the filter type values. For
				// example, filters favorite and location "Praha" send favourite=true,
				// significant=false, in_herbarium=false and city=Praha. A repeated type overwrites
				// the earlier entry because it shares the same HashMap key.
				if (filter.equals(MyHerbalFilter.MyHerbalFilterType.favorite))
					key = "favourite";
				else if (filter.equals(MyHerbalFilter.MyHerbalFilterType.significant))
					key = "significant";
				else if (filter.equals(MyHerbalFilter.MyHerbalFilterType.inHerbarium))
					key = "in_herbarium";
				else
				{
					// Location and taxon filters carry their own value instead of "true"; a filter
					// matching no known type leaves key null.
					value = filter.value;

					if (filter.equals(MyHerbalFilter.MyHerbalFilterType.location))
						key = "city";
					else if (filter.equals(MyHerbalFilter.MyHerbalFilterType.taxon))
						key = "taxon";
				}

				// Skips filters with no recognised key or with a null value, so such filters add
				// nothing to the request.
				if (key != null && value != null)
					fields.put(key, value);
			}

		String user_id = UserManager.getInstance().getUserId(true);
		if (user_id != null)
			fields.put("user_id", user_id);

		String lang = TCApplication.mInstance.defaultTCLanguage();
		if (lang != null)
			fields.put("lang", lang);

		mService.getUserHerbarium(fields, UserManager.getInstance().getUserId(false), getDeviceId()).enqueue(new ValidateCallback<>(callback));
	}

	public void createVisit(CreateTree data, Callback<Visit.CreateVisitResponse> callback)
	{
		// Sent as a JSON body from data.json() rather than as form fields, matching the interface
		// method, which has no @FormUrlEncoded.
		mService.createVisit(data.json(), UserManager.getInstance().getUserId(false), getDeviceId()).enqueue(new ValidateCallback<>(callback));
	}

	public void identifyTree(IdentifyTree data, Callback<IdentificationSuggestions> callback)
	{
		mService.identifyTree(data.json(), UserManager.getInstance().getUserId(false), getDeviceId()).enqueue(new ValidateCallback<>(callback));
	}

	public void listAvailableChapter(Callback<Map<String, List<Chapter>>> callback)
	{
		mService.listAvailableChapter(UserManager.getInstance().getUserId(false), getDeviceId()).enqueue(new ValidateCallback<>(callback));
	}

	public void getChapterStory(String chapterId, String chapterSlug, Callback<String> callback)
	{
		// Builds an absolute URL from the server prefix, the chapter id and the slug joined by a
		// hyphen, for example id "12" and slug "oak" end in "show_chapter-12-oak". No user or
		// device id is attached.
		mService.getChapterStory(TCConstants.serverUrl("https://treecheck.example/web/show_chapter-") + chapterId + "-" + chapterSlug).enqueue(new ValidateCallback<>(callback));
	}

	public void getNewsAndVisits(boolean show_visits, Callback<Activities> callback)
	{
		Map<String, String> fields = new HashMap<>();
		// The boolean is sent as the literal text "true" or "false".
		fields.put("show_visits", show_visits ? "true" : "false");

		String user_id = UserManager.getInstance().getUserId(true);
		if (user_id != null)
			fields.put("user_id", user_id);

		String lang = TCApplication.mInstance.defaultTCLanguage();
		if (lang != null)
			fields.put("lang", lang);

		mService.getNewsAndVisits(fields, UserManager.getInstance().getUserId(false), getDeviceId()).enqueue(new ValidateCallback<>(callback));
	}

	public void updateRegistrationToken(String token, Callback<String> callback)
	{
		// The user and device ids travel in the query string, and the token travels as the
		// reg_token form field.
		mService.updateRegistrationToken(UserManager.getInstance().getUserId(false), getDeviceId(), token).enqueue(new ValidateCallback<>(callback));
	}

	public void getSettings(Callback<AppSettings> callback)
	{
		// The only request that sends neither user nor device id.
		mService.getSettings().enqueue(new ValidateCallback<>(callback));
	}

	private String getDeviceId()
	{
		// Every call that sends device_id takes it from the application's unique user key.
		return TCApplication.mInstance.getUniqueUserKey();
	}

	public interface TreeCheckerApiService
	{
		String USER_QUERY_KEY   = "user_id";
		String DEVICE_QUERY_KEY = "device_id";

		@FormUrlEncoded
		@POST("get_user_stats")
		Call<UserStats> userStats(@FieldMap Map<String, String> fields, @Query(USER_QUERY_KEY) String user_id, @Query(DEVICE_QUERY_KEY) String device_id);

		@FormUrlEncoded
		@POST("set_user_name")
		Call<String> setUserName(@FieldMap Map<String, String> fields, @Query(USER_QUERY_KEY) String user_id, @Query(DEVICE_QUERY_KEY) String device_id);

		@FormUrlEncoded
		@POST("delete_user_account")
		Call<String> deleteUserAccount(@FieldMap Map<String, String> fields, @Query(USER_QUERY_KEY) String user_id,
		                               @Query(DEVICE_QUERY_KEY) String device_id);

		@FormUrlEncoded
		@POST("get_trees_by_geo")
		Call<List<Tree>> treeListForGPS(@FieldMap Map<String, Object> fields, @Query(USER_QUERY_KEY) String user_id, @Query(DEVICE_QUERY_KEY) String device_id);

		@FormUrlEncoded
		@POST("get_tree_detail")
		Call<TreeDetail> treeDetail(@FieldMap Map<String, String> fields, @Query(USER_QUERY_KEY) String user_id, @Query(DEVICE_QUERY_KEY) String device_id);

		@FormUrlEncoded
		@POST("get_genus_detail")
		Call<GenusDetail> genusDetail(@FieldMap Map<String, String> fields, @Query(USER_QUERY_KEY) String user_id, @Query(DEVICE_QUERY_KEY) String device_id);

		@FormUrlEncoded
		@POST("calculate_annual_tree_evapotranspiration")
		Call<TreeEvapotranspiration> treeEvapotranspiration(@FieldMap Map<String, String> fields, @Query(USER_QUERY_KEY) String user_id,
		                                                    @Query(DEVICE_QUERY_KEY) String device_id);

		@FormUrlEncoded
		@POST("get_impression_stats")
		Call<TreeImpressionStats> treeImpressionStats(@FieldMap Map<String, String> fields, @Query(USER_QUERY_KEY) String user_id, @Query(DEVICE_QUERY_KEY) String device_id);

		@FormUrlEncoded
		@POST("correct_tree_location")
		Call<String> correctTreeLocation(@FieldMap Map<String, String> fields, @Query(USER_QUERY_KEY) String user_id, @Query(DEVICE_QUERY_KEY) String device_id);

		@FormUrlEncoded
		@POST("manage_tree_in_herbarium")
		Call<String> manageTreeInHerbarium(@FieldMap Map<String, String> fields, @Query(USER_QUERY_KEY) String user_id, @Query(DEVICE_QUERY_KEY) String device_id);

		@POST("create_visit")
		Call<Visit.CreateVisitResponse> createVisit(@Body JsonObject data, @Query(USER_QUERY_KEY) String user_id, @Query(DEVICE_QUERY_KEY) String device_id);

		@POST("identify_tree")
		Call<IdentificationSuggestions> identifyTree(@Body JsonObject data, @Query(USER_QUERY_KEY) String user_id, @Query(DEVICE_QUERY_KEY) String device_id);

		@GET("list_available_chapters")
		Call<Map<String, List<Chapter>>> listAvailableChapter(@Query(USER_QUERY_KEY) String user_id, @Query(DEVICE_QUERY_KEY) String device_id);

		@GET
		Call<String> getChapterStory(@Url String url);

		@GET("get_settings")
		Call<AppSettings> getSettings();

		@FormUrlEncoded
		@POST("get_news_and_visits")
		Call<Activities> getNewsAndVisits(@FieldMap Map<String, String> fields, @Query(USER_QUERY_KEY) String user_id, @Query(DEVICE_QUERY_KEY) String device_id);

		/**
		 * Retrofit requires a form-encoded method to have at least one form field; reg_token is
		 * that field here.
		 */
		@FormUrlEncoded
		@POST("update_registration_token")
		Call<String> updateRegistrationToken(@Query(USER_QUERY_KEY) String user_id, @Query(DEVICE_QUERY_KEY) String device_id, @Field("reg_token") String token);

		@FormUrlEncoded
		@POST("get_user_herbarium")
		Call<List<UserHerbarium>> getUserHerbarium(@FieldMap Map<String, String> fields, @Query(USER_QUERY_KEY) String user_id, @Query(DEVICE_QUERY_KEY) String device_id);
	}

	/**
	 * Sits between Retrofit and the caller's callback so that non-success HTTP statuses reach the
	 * caller as failures and every failure is logged.
	 */
	private class ValidateCallback<T> implements Callback<T>
	{

		/**
		 * When true, failure messages use the server's error body text where one exists.
		 */
		private boolean     mErrorBody;
		private Callback<T> mCallback;

		public ValidateCallback(Callback<T> callback)
		{
			this(callback, false);
		}

		public ValidateCallback(Callback<T> callback, boolean errorBody)
		{
			mCallback = callback;
			mErrorBody = errorBody;
		}

		@Override
		public void onResponse(Call<T> call, Response<T> response)
		{
			// isSuccessful is true only for HTTP status codes 200 to 299; only then does the
			// caller get onResponse.
			if (response.isSuccessful())
			{
				mCallback.onResponse(call, response);
			}
			else
			{
				// Without the flag or without an error body, the failure message is the response's
				// string form.
				if (!mErrorBody || response.errorBody() == null)
				{
					onFailure(call, new Throwable(response.toString()));
					return;
				}

				try
				{
					// Reading the error body can throw IOException; the catch then falls back to
					// the response's string form, so the caller still gets exactly one onFailure.
					onFailure(call, new Throwable(response.errorBody().string()));
				}
				catch (IOException e)
				{
					e.printStackTrace();
					onFailure(call, new Throwable(response.toString()));
				}
			}
		}

		@Override
		public void onFailure(Call<T> call, Throwable t)
		{
			// Network errors from Retrofit and failures built above both arrive here. The caller
			// is notified before logging, and any exception from the logging call is caught so it
			// cannot escape into Retrofit's callback.
			mCallback.onFailure(call, t);

			try
			{
				CloudFirestoreManager.getInstance().logApiError(t.toString(), call.request().toString());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
