/*
 * Hosts an edit field and pushes its text to the host activity on every change, through
 * OnEditTextChangeListener. onAttach fails at once if the activity does not implement that
 * interface. onCreateView inflates fragment_second and attaches the watcher to the edt_tianKongNum
 * field. onViewCreated then fills that same field with the saved "tianKong" value from
 * getSavedQuestionNumbers. Because the watcher is attached before that setText call, restoring the
 * saved value also reaches the listener through afterTextChanged.
 */
package online.minevo.subject1.mainActivity

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import online.minevo.subject1.R
import online.minevo.subject1.publicFunctions.getSavedQuestionNumbers

/**
 * A simple [Fragment] subclass.
 */
class SecondFragment : Fragment(){

    private var editText: EditText? = null
    private var dataMap: HashMap<String, String>? = null
    private var listener: OnEditTextChangeListener? = null
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // 不需要实现
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // 不需要实现
        }

        // Only afterTextChanged forwards anything; it passes this fragment together with the full
        // current text.
        override fun afterTextChanged(s: Editable?) {
            // 通过回调方法将内容传递给 Activity
            listener?.onEditTextChanged(this@SecondFragment, s.toString())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d("跟踪", "进入secondfragment,OnViewCreated")
        val ttvTianKongNum = view.findViewById<TextView>(R.id.ttv_tianKongNum)
        dataMap = activity?.let { getSavedQuestionNumbers(it) }
        dataMap = activity?.let { getSavedQuestionNumbers(it) }
        editText = view.findViewById(R.id.edt_tianKongNum)
        // 设置值
        val initialTianKongNum = dataMap?.get("tianKong")
        if (initialTianKongNum != null) {
            editText?.setText(initialTianKongNum)
        }

    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // 确保 Activity 实现了 OnEditTextChangeListener 接口
        try {
            // The check runs when the fragment attaches, so a host that lacks the interface fails
            // with a RuntimeException before any text change can occur.
            if (context !is OnEditTextChangeListener) {
                throw RuntimeException("$context 必须实现 OnEditTextChangeListener 接口")
            }
            listener = context
        } catch (e: ClassCastException) {
            throw ClassCastException("$context 必须实现 OnEditTextChangeListener 接口")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var view = inflater.inflate(R.layout.fragment_second, container, false)
        editText = view.findViewById(R.id.edt_tianKongNum)
        // The watcher is registered on edt_tianKongNum here, before onViewCreated sets the saved
        // text.
        editText!!.addTextChangedListener(textWatcher)
        editText = view.findViewById(R.id.edt_danXuanNum)
        return view
    }

}
