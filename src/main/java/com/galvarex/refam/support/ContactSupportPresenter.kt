/*
 * Sends user support requests to the server through Retrofit and reports the outcome to the
 * contract view; it also requests the PDF magazine list, which it only logs. sendSupportIssue
 * fills the request model with the app version and the stored user's mail and enrollment,
 * serializes it to JSON and sends it together with an optional image part. Each network call
 * builds its ApiInterface from the shared ApiClient and runs asynchronously through enqueue, so
 * the view callbacks happen when the response or failure arrives. Login results and error text
 * pass straight through to the view.
 */
package com.galvarex.refam.support

import android.content.Context
import android.os.Environment
import android.util.Log
import com.google.gson.Gson
import com.galvarex.refam.model.PdfMagazine
import com.galvarex.refam.model.SupportRequestModel
import com.galvarex.refam.model.User
import com.galvarex.refam.model.UserResponse
import com.galvarex.refam.network.ApiClient
import com.galvarex.refam.network.ApiInterface
import com.galvarex.refam.network.errorJson
import com.galvarex.refam.shared.UserSession
import java.io.File
import kotlin.io.readText
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.apache.http.entity.ContentType
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class ContactSupportPresenter(private val contactSupportView: ContactSupportContract.View, private val context: Context) : ContactSupportContract.Presenter {

    override fun doRegistration(user: User) {
    }

    override fun onDestroy() {
        TODO("Not yet implemented")
    }

    override fun getMoreData(pageNo: Int) {
        TODO("Not yet implemented")
    }

    override fun requestDataFromServer() {
        TODO("Not yet implemented")
    }

    /**
     * The response body is written only to the log and never handed to the view; in every outcome
     * (success, HTTP error or network failure) the view only gets hideProgress.
     */
    override fun getAllPdfMagazines() {

        val apiService = ApiClient.client?.create(ApiInterface::class.java) as ApiInterface

        val call = apiService.allPdfMagazine
        call.enqueue(object : Callback<PdfMagazine> {
            override fun onResponse(call: Call<PdfMagazine>, response: Response<PdfMagazine>) {

                contactSupportView.hideProgress()
                if (response.isSuccessful) {

                    Timber.d(response.toString())
                    Timber.d(response.body().toString())

                } else {
                    // The error body's "message" is logged; a body without one logs "Error de
                    // Conexión".
                    val jsonObject = response.errorBody().errorJson()
                    val errorMessage = jsonObject.optString("message", "Error de Conexión")
                    Timber.tag("message").w(errorMessage)

                }
            }

            override fun onFailure(call: Call<PdfMagazine>, t: Throwable) {
                t.printStackTrace()
                contactSupportView.hideProgress()
            }
        })

    }

    /**
     * Passes the response through to the view unchanged.
     */
    override fun seccesfullLogin(response: UserResponse) {
        contactSupportView.seccesfullLogin(response)
    }

    /**
     * Passes the message through to the view unchanged.
     */
    override fun handleGenericError(handleGenericError: String) {
        contactSupportView.handleGenericError(handleGenericError)
    }

    /**
     * When UserSession holds no user data, the mail and enrollment fields become empty strings
     * rather than null, so the JSON still carries both keys.
     */
    override fun sendSupportIssue(supportIssueModel: SupportRequestModel, issueImgRealPath: String?) {

        val userData = UserSession.getInstance(context).getUserData()
        supportIssueModel.appVersion = "1.1.07 | 32"
        val clientMail = userData?.email ?: ""
        supportIssueModel.clientUserMail = clientMail
        supportIssueModel.clientUserEnrollment = userData?.enrollment ?: ""


        val apiService = ApiClient.client?.create(ApiInterface::class.java) as ApiInterface

        // Path relative to external storage; becomes "null" when no image path is given
        val path = issueImgRealPath?.replace(Environment.getExternalStorageDirectory().toString(), "").toString()
        var bodyImageProblem: MultipartBody.Part? = null

        // An image part is attached only for a non-blank path; otherwise null goes as the image
        // argument. For example, "/storage/emulated/0/DCIM/a.jpg" with external storage at
        // "/storage/emulated/0" leaves "/DCIM/a.jpg", and File(externalDir, "/DCIM/a.jpg")
        // resolves back to the same file.
        if (!issueImgRealPath.isNullOrBlank()) {
            val file = File(Environment.getExternalStorageDirectory(), path)
            val mediaType = ContentType.MULTIPART_FORM_DATA.toString().toMediaTypeOrNull()
            val body = file.asRequestBody(mediaType)

            // The form field name is the file name with a suffix, e.g.
            // "a.jpgbodyImageProblemMultipart", while the uploaded filename stays "a.jpg".
            bodyImageProblem = MultipartBody.Part.createFormData(file.name + "bodyImageProblemMultipart", file.name, body)
        }

        val gson = Gson()
        // The whole model, including the fields just filled in, becomes the JSON request part sent
        // with the application/json media type.
        val jsonInString = gson.toJson(supportIssueModel)
        Log.d("jsonInString", jsonInString)
        val call = apiService.sendProblemToSupport(jsonInString.toRequestBody(CONTENT_TYPE_APPLICATION_JSON_UTF_8.toMediaTypeOrNull()), bodyImageProblem)
        call.enqueue(object : Callback<UserResponse?> {
            override fun onResponse(call: Call<UserResponse?>, response: Response<UserResponse?>) {
                Log.e("jsonInString", "e: " + response.body())
                contactSupportView.showProgress()
                if (response.isSuccessful) {
                    Timber.d(response.toString())
                    Timber.d(response.body().toString())
                    contactSupportView.hideProgress()
                    // The success flag tells the view the issue was accepted by the server.
                    contactSupportView.messageDone(true)
                } else {
                    // The server message goes to the view as well as the log, so the user sees the
                    // error text; a body without one (a gateway's page, say) shows "Error de
                    // Conexión".
                    val jsonObject = response.errorBody().errorJson()
                    val errorMessage = jsonObject.optString("message", "Error de Conexión")
                    Timber.tag("message").w(errorMessage)
                    contactSupportView.handleGenericError(errorMessage)
                    contactSupportView.hideProgress()
                }
            }

            // Called when no HTTP response arrived at all, so the view gets a fixed connection
            // message instead of a server one.
            override fun onFailure(call: Call<UserResponse?>, t: Throwable) {
                t.printStackTrace()
                contactSupportView.handleGenericError("Error de Conexión")
            }
        })
    }

    companion object {
        const val PLATFORM_ANDROID = "AND"
        /**
         * Media type string for the JSON part, taken from the Apache ContentType constant and
         * parsed by OkHttp in sendSupportIssue.
         */
        val CONTENT_TYPE_APPLICATION_JSON_UTF_8 = ContentType.APPLICATION_JSON.toString()
    }
}
