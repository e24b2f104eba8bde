/*
 * Downloads the admission sheet named in APIEPackage.apiePackageInfo and exposes the outcome as a
 * LiveData of Resource states; the liveData block runs on the IO dispatcher once the LiveData has
 * an active observer.
 */
package com.example.apielib.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import com.example.apielib.APIEPackage
import com.example.apielib.utils.ApieService
import com.example.apielib.utils.Resource
import com.example.apielib.utils.RetrofitBuilder

import java.io.InputStream

import kotlinx.coroutines.Dispatchers

class AdmissionVM(application: Application) : AndroidViewModel(application) {

    private val repository = RetrofitBuilder.buildService(ApieService::class.java)

    val file: LiveData<Resource<InputStream>> = liveData<Resource<InputStream>>(Dispatchers.IO) {
        emit(Resource.loading(null))
        try {
            val response = repository.downloadFile(APIEPackage.apiePackageInfo.admissionSheet)
            // A missing response body gives a success Resource carrying a null stream, not an
            // error.
            val file = response.body()?.byteStream()
            emit(Resource.success(file))
        } catch (exception: Exception) {
            exception.printStackTrace()
            // Any thrown exception becomes an error Resource, with fixed text when the exception
            // has no message.
            emit(Resource.error(null, exception.message ?: "Error Occurred!"))
        }
    }

}
