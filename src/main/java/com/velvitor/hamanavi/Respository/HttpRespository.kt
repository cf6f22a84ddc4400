/*
 * Sends asynchronous JSON POSTs and GETs through one OkHttpClient per instance. Callers either
 * pass their own okhttp3 Callback to postJson, get or getfile, or wrap a response handler with
 * createCallBack. The wrapper sends exceptions and transport failures to the error action stored
 * by setErrorDialog. That action is read when the error happens, so setErrorDialog must be called
 * before a request can fail. LoginHttp builds its own callback that turns the login reply into
 * onResult's four values.
 */
package com.velvitor.hamanavi.Respository

import android.util.ArrayMap
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class HttpRespository {
    private val client: OkHttpClient = OkHttpClient()
    val gson: Gson = Gson()
    val LOGIN_SUCCESS="1"
    /**
     * Content type used for every postJson body.
     */
    private var JSON: MediaType? = "application/json; charset=utf-8".toMediaType()
    /**
     * No-op default, so errors before setErrorDialog is called are silently dropped.
     */
    private var errormethod:()->Unit = {}
    /**
     * Stores an action that runs cleanUp before showError each time a wrapped request fails.
     */
    fun setErrorDialog(cleanUp:()->Unit, showError:()->Unit){
        errormethod = {
            cleanUp()
            showError()
        }
    }
    /**
     * Any exception from handleResponse, including parse errors or a missing body, is caught,
     * logged and turned into errormethod, so handlers may throw.
     */
    fun createCallBack(handleResponse: (response:Response)->Unit): Callback{
        return object : Callback {
            //通信成功時の処理
            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                try{
                    handleResponse(response)}
                catch (e : Exception){
                    Log.e("ERROR", "通信エラー:"+e.message)
                    errormethod()
                }
            }
            //通信失敗時の処理
            @Throws(IOException::class)
            override fun onFailure(call: Call, e: IOException) {
                errormethod()
            }
        }
    }

    /**
     * A transport failure and a rejected or unparsable reply both give (null, null, false, null).
     * A success passes token, user_id and terms_agreement as raw strings, and each can be null if
     * the key is absent.
     */
    fun LoginHttp(url: String, json: ArrayMap<String, String>, onResult: (String?, String?, Boolean, String?) -> Unit){
        val callback: Callback = object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                onResult(null,null,false,null)
            }
            override fun onResponse(call: Call, response: Response) {
                //レスポンスのJSONデータをJavaのクラス型に変換
                val mapType = object : TypeToken<Map<String, String>>() {}.type
                // A reply that is not a JSON object (an error page, an empty body) counts as a failed login.
                val reply: Map<String, String>? = try { gson.fromJson(response.body!!.string(), mapType) } catch (e: Exception) { null }
                //比較
                if (reply != null && LOGIN_SUCCESS == reply["login"]) {
                    //ログイン完了
                    onResult(reply["token"],reply["user_id"],true,reply["terms_agreement"])
                } else {
                    //リトライ
                    onResult(null,null,false, null)
                }
            }
        }
        postJson(url,gson.toJson(json),callback)
    }

    /**
     * enqueue returns at once; the callback runs later on an OkHttp worker thread, so callers must
     * switch threads before touching UI.
     */
    fun postJson(url: String, json:String, callback:Callback){
        Log.e("url:",url)
        val request: Request = Request.Builder()
        .url(url)
        .post(RequestBody.create(JSON, json))
        .build()
        //非同期
        client.newCall(request).enqueue(callback)
    }

    fun get(url:String, callback: Callback){
        Log.e("url:",url)
        val request = Request.Builder()
        .url(url)
        .build()
        //非同期
        client.newCall(request).enqueue(callback)
    }
    fun getfile(url:String, callback:Callback){
        val request = Request.Builder()
        .url(url)
        .build()
        //非同期
        client.newCall(request).enqueue(callback)
    }
}
