/*
 * Holds untyped LiveData channels for data, status and errors in an AndroidViewModel, so screens
 * sharing this ViewModel can post and observe values of any type across configuration changes.
 */
package online.minevo.subject1.publicFunctions

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

class SharedDataViewModel(application: Application) : AndroidViewModel(application) {
    // 定义多个 LiveData
 val dataLive = MutableLiveData<Any>()
    val statusLive = MutableLiveData<Any>()
    val errorLive = MutableLiveData<Any>()
    // 预留，暂时不用
    private val reservedLive = MutableLiveData<Any>()
    init {

        viewModelScope.launch {

        }
    }


}
