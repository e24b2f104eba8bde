/*
 * Lists the user's APIE packages and runs each purchase from payment to upload. loadApiePackages
 * fetches the packages and shows each one as a standard-priced item in an ApieAdapter. It also
 * stores the premium discount and the tutorial link from that response. A buy click discounts the
 * price, starts the VivaWalletPayment flow, and on success launches the FetchApieSubmission
 * contract; its result is uploaded as a multipart request, after which the list is reloaded. A
 * feedback click either opens ApieFeedbackFragment with discounted prices or shows a toast that
 * feedback is pending. One loader dialog that cannot be cancelled is shared by all network steps,
 * and the package-load callbacks dismiss it.
 */
package com.tormevex.oscedisability.activity

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.apielib.FetchApieSubmission
import com.example.apielib.model.ApiePackageInfo
import com.example.vivawalletsample.OnPaymentCompletedListener
import com.example.vivawalletsample.VivaWalletPayment
import com.google.gson.GsonBuilder
import com.tormevex.oscedisability.R
import com.tormevex.oscedisability.adapter.ApieAdapter
import com.tormevex.oscedisability.adapter.OnApieItemInteractionListener
import com.tormevex.oscedisability.fragment.ApieFeedbackFragment
import com.tormevex.oscedisability.webservice.OSCEWebService
import com.tormevex.oscedisability.webservice.RetrofitClientInstance
import com.tormevex.oscedisability.webservice.responsepojo.ApiePackageResp
import com.tormevex.oscedisability.webservice.responsepojo.SubmitApieResp
import com.pixplicity.easyprefs.library.Prefs
import java.io.File
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ApieListActivity : AppCompatActivity(),OnApieItemInteractionListener {

    /**
     * Created in onCreate. Every callback below shows or dismisses this same loader, so it must
     * not be touched before onCreate runs.
     */
    lateinit var dialog:Dialog
    var tutorialVideo:String= ""
    /**
     * Discount percentage from the last package load. It is empty until then, in which case
     * calculateDiscount returns "0" and the buy amount becomes 0.
     */
    var dis_per:String=""

    /**
     * Registered as a property initializer so that it exists before the activity starts, as the
     * activity result API requires. A null result uploads nothing. Each of the five file paths is
     * sent as a part only when it is non-empty, with the file name taken from the path; an empty
     * path leaves that part null.
     */
    val getApieSubmission = registerForActivityResult(FetchApieSubmission()) {
        Log.e("apie submission",GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(it))
        it?.let {submission->
            dialog.show()
            RetrofitClientInstance.createService(OSCEWebService::class.java)
                .submitApie(
                    Prefs.getString("UserId","").toRequestBody("text/plain".toMediaType()),
                    submission.apiePackageId.toRequestBody("text/plain".toMediaType()),
                   submission.apiePackageType?.toRequestBody("text/plain".toMediaType()),
                    if(submission.stationAChart.isEmpty())null else MultipartBody.Part.createFormData("stationAChart", File(submission.stationAChart).name, File(submission.stationAChart).asRequestBody("image/jpeg".toMediaType())),
                    if(submission.stationPChart.isEmpty())null else MultipartBody.Part.createFormData("stationPChart", File(submission.stationPChart).name, File(submission.stationPChart).asRequestBody("image/jpeg".toMediaType())),
                    if(submission.stationIChart.isEmpty())null else MultipartBody.Part.createFormData("stationIChart", File(submission.stationIChart).name, File(submission.stationIChart).asRequestBody("image/jpeg".toMediaType())),
                    if(submission.drugRecording.isEmpty())null else MultipartBody.Part.createFormData("drugRecording", File(submission.drugRecording).name, File(submission.drugRecording).asRequestBody("audio/mp3".toMediaType())),
                    if(submission.videoRecording.isEmpty())null else MultipartBody.Part.createFormData("videoRecording", File(submission.videoRecording).name, File(submission.videoRecording).asRequestBody("video/mp4".toMediaType()))
                )
                .enqueue(object : Callback<SubmitApieResp> {
                    override fun onResponse(
                        call: Call<SubmitApieResp>,
                        response: Response<SubmitApieResp>
                    ) {
                        // A body is only present on a successful response, so errors show no
                        // toast. The list reloads either way, and the callback of that reload
                        // dismisses the loader shown above.
                        response.body()?.let {submitApie->
                            Toast.makeText(this@ApieListActivity,submitApie.message,Toast.LENGTH_LONG).show()
                        }
                        loadApiePackages()
                    }

                    // On network failure the loader is closed and the list is not reloaded.
                    override fun onFailure(call: Call<SubmitApieResp>, t: Throwable) {
                        dialog.dismiss()
                    }
                })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apie_list)
        // The premium flag counts as true when it was never stored.
        if(Prefs.getBoolean("is_premium",true)){
            findViewById<ImageView>(R.id.img_discount).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { finish() }
        // Full-screen loader with no title and a transparent window, which the user cannot cancel.
        dialog = Dialog(this, R.style.mytheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.loader)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)

        findViewById<ImageView>(R.id.imgTutorial).setOnClickListener {
            Log.i("TAG", "video :" + tutorialVideo)
        }
        // Stays visible until the callback of loadApiePackages dismisses it.
        dialog.show()
        loadApiePackages()
    }

    override fun onApieItemBuyClicked(apiePackageInfo: ApiePackageInfo) {
        // Example: userSelectedPrice "80" with dis_per "25" gives "60.00", so 6000.0 is passed as
        // the amount, which is the price times 100.
        var price = calculateDiscount(apiePackageInfo.userSelectedPrice,dis_per)
        Log.e("apie info",GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(apiePackageInfo))

        // Both branches pass the same three-item list and amount. Only the else branch dismisses
        // the loader straight after starting the flow.
        if(Prefs.getBoolean("is_premium",true)){

                var items = ArrayList<String>()
                items.add("Android")
                items.add("OSCE_learning Disabilities")
                items.add(apiePackageInfo.apiePackageType)
                VivaWalletPayment.initPaymentFlow(supportFragmentManager,price.toDouble()*100, Prefs.getString("Email",""),items,dialog,object :
                    OnPaymentCompletedListener {
                    // hostUrl is set before launch so that the submission contract receives it
                    // together with the package.
                    override fun onPaymentSuccess() {
                        dialog.dismiss()
                        apiePackageInfo.hostUrl = "https://www.submissions.example"
                        getApieSubmission.launch(apiePackageInfo)
                    }

                })
        }else{
                var items = ArrayList<String>()
                items.add("Android")
                items.add("OSCE_learning Disabilities")
                items.add(apiePackageInfo.apiePackageType)
            VivaWalletPayment.initPaymentFlow(supportFragmentManager,price.toDouble()*100,
                Prefs.getString("Email",""),items,dialog,object :
                    OnPaymentCompletedListener {
                    override fun onPaymentSuccess() {
                        dialog.dismiss()
                        apiePackageInfo.hostUrl = "https://www.submissions.example"
                        getApieSubmission.launch(apiePackageInfo)
                    }
                })
            dialog.dismiss()

        }
    }

    override fun onApieItemFeedbackClicked(apiePackageInfo: ApiePackageInfo) {
        // Only "done" and "pending" are handled; any other value does nothing.
        when(apiePackageInfo.checkFeedbackType){
            "done"->{
                // Example: standardPrice "50" with discount "10" gives "45.00". The discounted
                // standard price is the selection the fragment starts with.
                apiePackageInfo.standardDscPrice = calculateDiscount(apiePackageInfo.standardPrice, apiePackageInfo.discount)
                apiePackageInfo.expressDscPrice = calculateDiscount(apiePackageInfo.expressPrice, apiePackageInfo.discount)
                apiePackageInfo.userSelectedDscPrice = apiePackageInfo.standardDscPrice
                ApieFeedbackFragment.newInstance(apiePackageInfo).show(supportFragmentManager,"feedbackDialog")
            }
            "pending"->{
                Toast.makeText(this,"Feedback is pending",Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Called from onCreate and after each upload. Every successful call replaces the adapter, so
     * the list is rebuilt rather than updated.
     */
    fun loadApiePackages(){
        RetrofitClientInstance.createService(OSCEWebService::class.java)
            .getApiePackages(Prefs.getString("UserId",""))
            .enqueue(object : Callback<ApiePackageResp> {
                override fun onResponse(call: Call<ApiePackageResp>, response: Response<ApiePackageResp>) {
                    // Dismissed for every response, successful or not, before the body is checked.
                    dialog.dismiss()
                    if(response.isSuccessful){
                        response.body()?.let { apieResp ->

                            findViewById<RecyclerView>(R.id.rvApie).adapter = ApieAdapter(this@ApieListActivity,apieResp.primium_discount).apply {
                                // Every item is shown as its standard variant: its type becomes
                                // "standard" and its selected price becomes the standard price,
                                // which is the price a buy click later discounts.
                                setApiePackages(apieResp.result.map{ item->
                                    // work on a copy so the response items stay untouched
                                    val standardItem = item.copy()
                                    standardItem.apiePackageType = "standard"
                                    standardItem.userSelectedPrice = item.standardPrice
                                    // The same response value is stored on each pass. With an
                                    // empty result list, dis_per keeps its old value.
                                    dis_per = apieResp.primium_discount
                                    standardItem
                                })

                                // Kept for the tutorial button, which only logs it.
                                tutorialVideo = apieResp.tutorial_video
                                if(!tutorialVideo.equals("") && tutorialVideo!=null){
                                    Log.i("TAG", "tutorial video123")
                                } else {
                                    Log.i("TAG", "tutorial video :->"+tutorialVideo)
                                }
                            }

                        }

                    }
                }

                // On failure the loader closes and the current list stays as it is.
                override fun onFailure(call: Call<ApiePackageResp>, t: Throwable) {
                    dialog.dismiss()
                }
            })
    }

    /**
     * Returns the price less a percentage, to two decimals. For example, "80" and "25" give
     * "60.00". Any input that does not parse, including "", gives "0". The output always has a dot
     * as its decimal separator, so that it parses back as a number.
     */
    private fun calculateDiscount(price:String,discount:String):String{
        return try {
            String.format(Locale.US,"%.2f",(price.toDouble()-((price.toDouble()*discount.toDouble())/100)))
        }catch (e:Exception){"0"}
    }

}
