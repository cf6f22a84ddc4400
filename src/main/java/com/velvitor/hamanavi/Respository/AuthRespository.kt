/*
 * Talks to the authentication server and also encrypts and decrypts text with AES. chkToken and
 * login put their parameters in a map, serialize it to JSON and hand it to HttpRespository, which
 * posts it asynchronously. Results come back through the caller's lambdas on OkHttp's callback
 * thread. encode, getLevel and decode share one lazily created Cipher and a key rebuilt from a
 * fixed string. getLevel reads the IV left by the latest init, so call it after encode and before
 * any other init, then pass its result to decode.
 */
package com.velvitor.hamanavi.Respository

import android.content.Context
import android.util.ArrayMap
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velvitor.hamanavi.Myhamanavi
import com.velvitor.hamanavi.R
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class AuthRespository {

    private var cipher: Cipher? = null
    private var key: SecretKeySpec? = null
    val resources: Context = Myhamanavi.getAppContext()
    private val secretKeyStr:String = "0123456789ABCDEF"
    val LOGIN_SUCCESS = "1"
    /**
     * Posts the token and user id to TOKEN_URL. On any response, initd runs first, then setTrue if
     * the reply's login field equals "1", otherwise reLogin. A transport failure calls none of the
     * three lambdas.
     */
    fun chkToken(token:String, user_id:String, reLogin:()->Unit, setTrue:()->Unit, initd:()->Unit){
        val map = ArrayMap<String,String>()
        //リクエストパラメータを設定
        map["authentication_key"] = "YOUR_AUTHENTICATION_KEY"
        map["token"] = token
        map["user_id"] = user_id
        val respository = HttpRespository()
        //HTTPによるPOST通信
        val callback: Callback = object : Callback {
            //通信成功時の処理
            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                initd()
                //レスポンスのJSONデータをJavaのクラス型に変換
                val mapType = object : TypeToken<Map<String, String>>() {}.type
                // A body that is not a JSON object, or an empty body, gives null here and is
                // treated like a rejected token.
                val reply: Map<String, String>? = try { Gson().fromJson(response.body!!.string(), mapType) } catch (e: Exception) { null }
                //比較
                if (reply != null && LOGIN_SUCCESS == reply["login"]) {
                    Log.e("init","tokenOK")
                    setTrue()
                } else {
                    //リトライ
                    Log.e("init","reLogin")
                    reLogin()
                }
            }
            //通信失敗時の処理
            @Throws(IOException::class)
            override fun onFailure(call: Call, e: IOException) {
            }
        }
        //リクエストURLの設定
        val url: String = resources.getString(R.string.TOKEN_URL)
        respository.postJson(url,Gson().toJson(map),callback)
    }
    /**
     * LoginHttp reports the token, user id, success flag and terms agreement through onResult.
     */
    fun login(email: String, password: String, device_token: String, onResult:(String?, String?, Boolean, String?)->Unit){
        val map = ArrayMap<String, String>()
        map["authentication_key"]="YOUR_AUTHENTICATION_KEY"
        map["passwd"]=password
        map["email"]=email
        map["device_token"]=device_token
        val respository = HttpRespository()

        //HTTPによるPOST通信
        val url: String = resources.getString(R.string.LOGIN_URL)
        respository.LoginHttp(url, map, onResult)
    }
    /**
     * The cipher is created only once, so the IV from its latest init is still readable by
     * getLevel.
     */
    private fun setCipher() {
        if (cipher == null) {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            Log.e("set","cipher")
        }
        Log.e("set","setc")
    }
    /**
     * Rebuilt on every encode and decode; the 16-character string gives 16 bytes, which is a
     * 128-bit AES key.
     */
    fun setKey() {
        val secretKey = secretKeyStr.toByteArray()
        key = SecretKeySpec(secretKey, "AES")
    }

    fun encode(str: String): ByteArray {
        setKey()
        setCipher()
        // With no IV spec, encrypt-mode init lets the provider choose a random IV, which getLevel
        // then returns.
        cipher!!.init(Cipher.ENCRYPT_MODE, key!!)
        return cipher!!.doFinal(str.toByteArray())
    }
    fun getLevel():ByteArray {
        setCipher()
        return cipher!!.iv
    }
    /**
     * Returns an empty string when either argument is null; otherwise level must be the IV that
     * getLevel returned after this ciphertext was encoded.
     */
    fun decode(code:ByteArray?, level:ByteArray?):String{
        if(code != null && level != null){
            setKey()
            setCipher()
            cipher!!.init(Cipher.DECRYPT_MODE, key!!,IvParameterSpec(level))
            return String(cipher!!.doFinal(code))
        }
        return ""
    }
    fun logout(){}
}
