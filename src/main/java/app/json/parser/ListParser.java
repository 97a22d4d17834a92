/*
 * Turns a JSON response string into a list of model objects, through four methods that differ only
 * in the model they build. Each one returns null for empty input or for a missing or empty
 * data_list. Each throws an Exception carrying err_msg when that field is non-empty, and otherwise
 * builds one model per data_list element in array order. Callers must therefore handle a null
 * return as well as exceptions.
 */
package app.json.parser;

import android.text.TextUtils;

import app.model.CarClass;
import app.model.Company;
import app.model.Profession;
import app.model.School;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListParser {
    /**
     * A null or empty result gives null before any parsing, while text that is not valid JSON
     * throws from the JSONObject constructor.
     */
    public static ArrayList<CarClass> parseAccountSummaries(String result) throws Exception {

        if (TextUtils.isEmpty(result)) {
            return null;
        }

        JSONObject response = new JSONObject(result);
        // optString gives an empty string when err_msg is absent, so only a present, non-empty
        // message throws.
        String errorStr = response.optString("err_msg");
        if (!TextUtils.isEmpty(errorStr)) {
            throw new Exception(errorStr);
        }

        JSONArray summaryArray = response.optJSONArray("data_list");
        if (summaryArray == null || summaryArray.length() == 0) {
            return null;
        }

        ArrayList<CarClass> summaries = new ArrayList<CarClass>();
        for (int i = 0; i < summaryArray.length(); i++) {
            // getJSONObject throws if an element is not an object, which ends the whole parse
            // instead of skipping that element.
            JSONObject summaryObject = summaryArray.getJSONObject(i);
            CarClass summary = new CarClass(summaryObject);
            summaries.add(summary);
        }

        return summaries;
    }

    /**
     * Same steps as parseAccountSummaries, building Company objects instead.
     */
    public static ArrayList<Company> parseAccountInfos(String result)throws Exception{
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        JSONObject response = new JSONObject(result);
        String errorStr = response.optString("err_msg");
        if (!TextUtils.isEmpty(errorStr)) {
            throw new Exception(errorStr);
        }

        JSONArray detailArray = response.optJSONArray("data_list");
        if (detailArray == null || detailArray.length() == 0) {
            return null;
        }
        ArrayList<Company> details = new ArrayList<Company>();
        for (int i = 0; i < detailArray.length(); i++) {
            JSONObject detailObject = detailArray.getJSONObject(i);
            Company detail = new Company(detailObject);
            details.add(detail);
        }
        return details;

    }

    /**
     * parse the entries of data_list into professions
     */
    public static ArrayList<Profession> parseAccountDetails(String result)throws Exception{
        // An empty data_list returns null, not an empty list, just like a missing one.
        if (TextUtils.isEmpty(result)) {
            return null;
        }

        JSONObject response = new JSONObject(result);
        String errorStr = response.optString("err_msg");
        if (!TextUtils.isEmpty(errorStr)) {
            throw new Exception(errorStr);
        }

        JSONArray detailArray = response.optJSONArray("data_list");
        if (detailArray == null || detailArray.length() == 0) {
            return null;
        }

        ArrayList<Profession> details = new ArrayList<Profession>();
        for (int i = 0; i < detailArray.length(); i++) {
            JSONObject detailObject = detailArray.getJSONObject(i);
            Profession detail = new Profession(detailObject);
            details.add(detail);
        }

        return details;


    }

    /**
     * Same steps again, building School objects in data_list order.
     */
    public static ArrayList<School> parseAccountRecords(String result)throws Exception{
        if (TextUtils.isEmpty(result)) {
            return null;
        }

        JSONObject response = new JSONObject(result);
        String errorStr = response.optString("err_msg");
        if (!TextUtils.isEmpty(errorStr)) {
            throw new Exception(errorStr);
        }

        JSONArray detailArray = response.optJSONArray("data_list");
        if (detailArray == null || detailArray.length() == 0) {
            return null;
        }

        ArrayList<School> recordDays = new ArrayList<School>();
        for (int i = 0; i < detailArray.length(); i++) {
            JSONObject detailObject = detailArray.getJSONObject(i);
            School recordDay = new School(detailObject);
            recordDays.add(recordDay);
        }

        return recordDays;

    }
}
