/*
 * Shows a full-screen modal dialog with three buttons and reports one of the choices back to its
 * host. The host must implement CaughtUpModalListener. Attaching checks this, records through
 * PreferencesManager that the modal was seen, and keeps the host as the listener until detach.
 * onCreate sets the style, onCreateView inflates the layout and wires the buttons, and onStart
 * stretches the dialog window to fill the screen.
 */
package com.alravik.android.news.ui.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alravik.android.news.R
import com.alravik.android.news.utils.PreferencesManager

import android.app.DialogFragment

class CaughtUpModalFragment : DialogFragment() {

    lateinit var closeButton: ImageView
    lateinit var goToCaughtUpButton: TextView
    lateinit var goToTopStoriesButton: TextView
    var listener: CaughtUpModalListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is built, which is why it sits in onCreate and not
        // in onCreateView.
        setStyle(STYLE_NORMAL, R.style.Theme_Holo_UsaToday_Fullscreen_Modal)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The inflater can be null under this signature. In that case no button is wired, and the
        // super call at the end supplies the returned view.
        val view = inflater?.inflate(R.layout.get_caught_up_modal, container, false)
        view?.apply {
            closeButton = findViewById(R.id.close_button)
            goToCaughtUpButton = findViewById(R.id.go_to_caught_up_button)
            goToTopStoriesButton = findViewById(R.id.go_to_top_stories_button)

            closeButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    dismiss()
                }
            })

            goToCaughtUpButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The dialog is dismissed before the host is told. Because listener is cleared
                    // in onDetach, the safe call skips goToCaughtUp when no host is attached.
                    dismiss()
                    listener?.goToCaughtUp()
                }
            })

            // Like the close button, this button only dismisses and makes no listener call.
            goToTopStoriesButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    dismiss()
                }
            })
        }
        return view ?: super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            // The layout is set in onStart because the dialog window exists by then. MATCH_PARENT
            // in both directions makes the modal cover the whole screen instead of using the
            // window's default size.
            it.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        context?.apply {
            // A host without the interface throws here, before the seen flag is written or the
            // listener is stored.
            if (context !is CaughtUpModalListener) {
                throw RuntimeException(context.toString() + " must implement SearchFragmentInteractionListener")
            }
            // The seen flag is written on attach, so it is recorded even if the user never taps a
            // button.
            PreferencesManager.setCaughtUpModalSeen(context, true)
            listener = context
        }
    }

    /**
     * Mirrors the Context overload for the Activity callback, applying the same interface check,
     * seen flag and listener assignment.
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        activity?.apply {
            if (activity !is CaughtUpModalListener) {
                throw RuntimeException(activity.toString() + " must implement SearchFragmentInteractionListener")
            }
            PreferencesManager.setCaughtUpModalSeen(activity, true)
            listener = activity
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that the fragment keeps no reference to the host after detach.
        listener = null
    }

    interface CaughtUpModalListener {
        fun goToCaughtUp()
    }

}
