/*
 * Chooses a Retrofit converter for each body. Request bodies always go through Gson. A response
 * declared as String comes back as raw text through the scalars converter. Every other response
 * type is parsed with Gson, using a fixed date pattern.
 */
package cz.privotec.treecheck.ApiManager.Retrofit;

import com.google.gson.GsonBuilder;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class JsonOrStringConverterFactory extends Converter.Factory {

    @Nullable
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return getGsonFactory().requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The check matches only the exact String class, so any other declared type, including a
        // generic one, falls through to Gson.
        if (type == String.class) {
            return ScalarsConverterFactory.create()
                    .responseBodyConverter(type, annotations, retrofit);
        } else {
            return getGsonFactory().responseBodyConverter(type, annotations, retrofit);
        }
    }

    private GsonConverterFactory getGsonFactory() {
        // A new Gson factory is built on each call. Date fields must match this pattern: short day
        // name, day, month name, four-digit year, 24-hour time and a zone.
        return GsonConverterFactory.create(new GsonBuilder().setDateFormat("EEE, d MMM yyyy HH:mm:ss z").create());
    }
}
