/*
 * Holds three EditTexts for question counts and reports every edit to the host activity, which
 * must implement OnEditTextChangeListener; onAttach checks this. onCreateView inflates the layout
 * and attaches one shared watcher to all three fields. onViewCreated then fills the fields from
 * getSavedQuestionNumbers using the keys "single", "judge" and "multiChoice". Because the watcher
 * is attached before that setText, the saved values are also sent to the listener as soon as the
 * view is created.
 */
package online.minevo.subject1.mainActivity

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.text.Editable
import android.text.TextWatcher
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import online.minevo.subject1.R
import online.minevo.subject1.publicFunctions.SharedDataViewModel
import online.minevo.subject1.publicFunctions.getSavedQuestionNumbers

/**
 * A simple [Fragment] subclass.
 */
class FirstFragment : Fragment() {

    /**
     * One watcher serves all three fields, so the listener gets this fragment and the new text but
     * not which field changed.
     */
    val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // 通过回调方法将内容传递给 Activity
        override fun afterTextChanged(s: Editable?) {
            // If s is null, toString gives the string "null", not an empty string.
            listener?.onEditTextChanged(this@FirstFragment, s.toString())
        }
    }
    /**
     * These three TextViews are found in onViewCreated and here they are only logged.
     */
    var danXuanNumText : TextView? = null
    var panDuanNumText : TextView? = null
    var duoXuanNumText : TextView? = null
    var danXuanEdit : EditText? = null
    var panDuanEdit : EditText? = null
    var duoXuanEdit : EditText? = null
    /**
     * Stays null when the fragment has no activity at the time onViewCreated runs, and then the
     * fields are not prefilled.
     */
    var countMap : HashMap<String, String>? = null

    /**
     * Set in onAttach to the host activity, so it is in place before any text change can fire.
     */
    var listener: OnEditTextChangeListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // 在 onViewCreated 中初始化 TextView 和其他 UI 组件
        danXuanNumText = view.findViewById(R.id.ttv_danXuanNum)
        panDuanNumText = view.findViewById(R.id.ttv_panDuanNum)
        duoXuanNumText = view.findViewById(R.id.ttv_duoXuanNum)
        // 此处可以安全地使用 TextView
        Log.d("跟踪FirstFragment", "danXuanNumText: $danXuanNumText")
        Log.d("跟踪FirstFragment", "panDuanNumText: $panDuanNumText")
        Log.d("跟踪FirstFragment", "duoXuanNumText: $duoXuanNumText")

        countMap = activity?.let { getSavedQuestionNumbers(it) }
        countMap = activity?.let { getSavedQuestionNumbers(it) }

        danXuanEdit = view.findViewById(R.id.edt_danXuanNum)
        panDuanEdit = view.findViewById(R.id.edt_panDuanNum)
        duoXuanEdit = view.findViewById(R.id.edt_duoXuanNum)

        // A key missing from the map passes null to setText.
        countMap?.let {
            danXuanEdit!!.setText(it["single"])
            panDuanEdit!!.setText(it["judge"])
            duoXuanEdit!!.setText(it["multiChoice"])
        }
    }
    /**
     * Attaching to a host that does not implement the interface throws, which stops the fragment
     * from being used there.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            if (context is OnEditTextChangeListener) {
                listener = context
            } else {
                throw RuntimeException("$context 必须实现 OnEditTextChangeListener 接口")
            }
        } catch (e: ClassCastException) {
            throw ClassCastException("$context 必须实现 OnEditTextChangeListener 接口")
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_first, container, false)


        val viewModel: SharedDataViewModel = ViewModelProvider(this).get(SharedDataViewModel::class.java)


        panDuanEdit = view.findViewById(R.id.edt_panDuanNum)
        danXuanEdit = view.findViewById(R.id.edt_danXuanNum)
        duoXuanEdit = view.findViewById(R.id.edt_duoXuanNum)

        // Attached here, before onViewCreated runs, so the prefilled text set there already
        // triggers afterTextChanged.
        panDuanEdit!!.addTextChangedListener(textWatcher)
        danXuanEdit!!.addTextChangedListener(textWatcher)
        duoXuanEdit!!.addTextChangedListener(textWatcher)

        danXuanEdit = view.findViewById(R.id.edt_danXuanNum)
        panDuanEdit = view.findViewById(R.id.edt_panDuanNum)
        duoXuanEdit = view.findViewById(R.id.edt_duoXuanNum)

        return view
    }
}
