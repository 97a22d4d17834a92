/*
 * Reads a response body into type T with a Gson TypeAdapter, after first checking it as plain JSON
 * for a server error. The body is read once into a string and parsed with org.json to look at
 * err_msg. It is then read again from that string by Gson. A body that is not a JSON object
 * becomes an IOException.
 */
package app.net.retrofit;

import android.text.TextUtils;

import app.net.exception.ApiException;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import retrofit2.Converter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ===========================================================
 * 描 述： retrofit 返回结果按json格式解析
 * ===========================================================
 */
public class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    public final Gson gson;
    public final TypeAdapter<T> typeAdapter;

    public JsonResponseBodyConverter(Gson gson, TypeAdapter<T> typeAdapter) {
        this.gson = gson;
        this.typeAdapter = typeAdapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() consumes the whole body, so it cannot be read again from value. All later
        // parsing works from strJson.
        String strJson = value.string();

        try {
            JSONObject jsonObject = new JSONObject(strJson);
            // optString returns an empty string when err_msg is absent, so only a non-empty
            // message counts as a failure.
            String defMsg = jsonObject.optString("err_msg");

            // 后台返回的err_msg不为空说明接口调用失败,抛出异常
            if (TextUtils.isEmpty(defMsg) == false) {
                value.close();
                // The code is always -1 here. The message is the server's err_msg, which
                // BaseObserver then shows as a toast.
                throw new ApiException(-1, defMsg);
            }
            Charset charset = Util.UTF_8;
            try {
                MediaType contentType = value.contentType();
                if (contentType != null) {
                    // The charset comes from Content-Type when that header names one, and is UTF-8
                    // otherwise. The same charset both encodes and decodes strJson, so the text
                    // reaches Gson unchanged.
                    charset = contentType.charset(Util.UTF_8);
                }
                ByteArrayInputStream inputStream = new ByteArrayInputStream(strJson.getBytes(charset));
                InputStreamReader reader = new InputStreamReader(inputStream, charset);
                JsonReader jsonReader = gson.newJsonReader(reader);

                return typeAdapter.read(jsonReader);
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrown as is after logging. The finally block still closes the body.
                throw e;
            } finally {
                value.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Wrapped so that Retrofit receives an IOException when the body is not a JSON object.
            throw new IOException(e);
        }
    }
}
