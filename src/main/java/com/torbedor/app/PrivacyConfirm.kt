/*
 * Builds and shows two modal privacy-consent dialogs: a first dialog with a tip text and a
 * scrolling list of items from the privacy_list string array, and a retry dialog with only a tip
 * text. Both go through setPrivacyDialogParams, which makes the dialog non-cancelable and routes
 * the two buttons to the listener. Tip text and list rows pass through setLinkTxt, which turns
 * each bracketed document title found in the text into a bold, underlined link that opens a URL in
 * H5Activity. Shared companion state holds the activity used to launch those links, a showing
 * flag, and the cached agreement value read from SPHelperTemp.
 */
package com.torbedor.app

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView

import com.torbedor.app.device.api.device
import com.torbedor.tv.R
import com.torbedor.tv.init.URL
import com.torbedor.tv.web.impl.business.H5Activity
import com.torbedor.ui.dialog.IDefaultFooterListener
import com.torbedor.utils.Util
import com.torbedor.utils.db.SPHelperTemp

class PrivacyConfirm {
    /**
     * Shows one TextView row per string in the array and rebuilds the links on every bind.
     */
    class PrivacyTextAdapter(array: Array<String>) : BaseAdapter() {
        var mArray: Array<String>? = null

        init {
            mArray = array
        }

        override fun getCount(): Int {
            return if (mArray == null) 0 else mArray!!.size
        }

        override fun getItem(position: Int): Any {
            var item = ""
            if (mArray != null) {
                // The last row gets an extra line break, so the list ends with a blank line; a
                // null array yields an empty string.
                item = if (position == mArray!!.size - 1) {
                    mArray!![position] + "\n"
                } else {
                    mArray!![position]
                }
            }
            return item
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position) as String
            val textView: TextView
            val view: View
            // A recycled convertView is reused as is, and only its text and links are replaced
            // below.
            if (convertView == null) {
                textView = TextView(parent.context)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                textView.setTextColor(-0x40cccccd) //BF333333
                textView.setLineSpacing(0f, 1.2f)
                view = textView
            } else {
                textView = convertView as TextView
                view = convertView
            }
            // The spans are rebuilt on every bind because a recycled TextView still holds the
            // previous row's text.
            setLinkTxt(item, textView)
            return view
        }
    }

    /**
     * Wires both buttons to one click handler that tells them apart by identity, so leftBtn and
     * rightBtn must be the views found in privateView.
     */
    private fun setPrivacyDialogParams(listener: IDefaultFooterListener?, builder: AlertDialog.Builder, privateView: View, leftBtn: View, rightBtn: View): AlertDialog {
        builder.setView(privateView)
        val dialog = builder.create()
        // With both calls set, neither an outside touch nor the back key closes the dialog; only
        // the two buttons can.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val listener2: View.OnClickListener = View.OnClickListener { v ->
            if (Util.inQuickClick()) {
                return@OnClickListener
            }

            // The dismiss and the callback are posted to the view's queue, so they run after the
            // current click has been handled. The left button sends event 12 and the right button
            // sends event 11.
            v?.post {
                if (leftBtn == v) {
                    dialog.dismiss()
                    listener?.onEvent(12, null)
                } else if (rightBtn == v) {
                    dialog.dismiss()
                    listener?.onEvent(11, null)
                }
            }
        }
        leftBtn.setOnClickListener(listener2)
        rightBtn.setOnClickListener(listener2)

        return dialog
    }

    fun showPrivacyDialog(activity: Activity, listener: IDefaultFooterListener): AlertDialog? {
        val builder = AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_Privacy)
        val privateView = View.inflate(activity, R.layout.dialog_privacy, null)
        val leftBtn = privateView.findViewById<View>(R.id.Id_privacy_disagree)
        val rightBtn = privateView.findViewById<View>(R.id.Id_privacy_agree)

        val tvTip = privateView.findViewById<TextView>(R.id.tv_privacy_on_tip)
        // The tip comes from the layout's static text, and its titles are linked in place.
        setLinkTxt(tvTip.text, tvTip)

        val list = privateView.findViewById<ListView>(R.id.id_privacy_list)
        val arr: Array<String> = activity.resources.getStringArray(R.array.privacy_list)
        val adapter: BaseAdapter = PrivacyTextAdapter(arr)
        list.adapter = adapter
        adapter.notifyDataSetChanged()

        val dialog = setPrivacyDialogParams(listener, builder, privateView, leftBtn, rightBtn)

        dialog.show()
        val window = dialog.window
        if (window != null) {
            val layoutParams = window.attributes
            // Integer math gives the width 80% of the display, so 1080 becomes 864.
            layoutParams.width = device().displayWidth * 8 / 10
            window.attributes = layoutParams
        }
        // isShowing is set only after show(), and it is never reset in this class.
        isShowing = true
        return dialog
    }

    fun showRetryPrivacyDialog(activity: Activity, listener: IDefaultFooterListener): AlertDialog? {
        val builder = AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_Privacy)
        val privateView = View.inflate(activity, R.layout.dialog_privacy_retry, null)
        val leftBtn = privateView.findViewById<View>(R.id.Id_privacy_disagree)
        val rightBtn = privateView.findViewById<View>(R.id.Id_privacy_agree)

        val tvTip = privateView.findViewById<TextView>(R.id.tv_privacy_retry_tip)
        setLinkTxt(tvTip.text, tvTip)

        val dialog = setPrivacyDialogParams(listener, builder, privateView, leftBtn, rightBtn)

        dialog.show()
        val window = dialog.window
        if (window != null) {
            val layoutParams = window.attributes
            // Here the width is 80% as a double, then truncated, so 1081 * 0.8 = 864.8 becomes
            // 864, the same as the integer form.
            layoutParams.width = (device().displayWidth * 0.8).toInt()
            window.attributes = layoutParams
        }
        isShowing = true
        return dialog
    }

    companion object {
        var isShowing = false

        /**
         * This must be assigned before any link is tapped, because the ClickableSpan launches
         * H5Activity with it and an unset lateinit throws.
         */
        lateinit var mActivity: Activity

        var sIsArgreePrivacy = false

        /**
         * A title that does not appear in the text is skipped, and the text is still set and made
         * clickable.
         */
        private fun setLinkTxt(txt: CharSequence, textView: TextView) {
            val spannableStringBuilder = SpannableStringBuilder(txt)
            setClickSpan(spannableStringBuilder, textView, "《隐私政策》", URL.URL_PRIVACY_AGREEMENT)
            setClickSpan(spannableStringBuilder, textView, "《用户协议》", URL.URL_USE_PROTOCOL)
            setClickSpan(spannableStringBuilder, textView, "《隐私政策摘要》", URL.URL_PRIVACY_AGREEMENT_SUMMARY)
            setClickSpan(spannableStringBuilder, textView, "《个人信息收集清单》", URL.URL_INFO_LIST)
            setClickSpan(spannableStringBuilder, textView, "《第三方信息共享清单》", URL.URL_INFO_SDK)
            setClickSpan(spannableStringBuilder, textView, "《儿童隐私政策》", URL.URL_PRIVACY_AGREEMENT_TEENAGERS)
            textView.text = spannableStringBuilder
            // A transparent highlight hides the tap background, and LinkMovementMethod is needed
            // for ClickableSpan.onClick to receive taps.
            textView.highlightColor = Color.TRANSPARENT
            textView.movementMethod = LinkMovementMethod.getInstance()
        }

        // Makes the first occurrence of the keyword a bold, underlined link to the given url
        private fun setClickSpan(spannableStringBuilder: SpannableStringBuilder, textView: TextView, keyword: String, url: String) {
            val tip = spannableStringBuilder.toString()
            // The search starts at index 0, so only the first occurrence of each title is linked.
            val keyStart = tip.indexOf(keyword, 0, false)
            if (keyStart >= 0) {
                val clickSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        if (Util.inQuickClick()) {
                            return
                        }
                        H5Activity.launch(mActivity, url, keyword, true)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        // The link colour is set to the text's own default colour before super
                        // applies it, so links match the body text; the underline is then forced
                        // on.
                        ds.linkColor = textView.textColors.defaultColor
                        super.updateDrawState(ds)
                        ds.isUnderlineText = true
                    }
                }
                // With the title at index 10 and a length of 6, both spans cover indices 10 to 16.
                // EXCLUSIVE_INCLUSIVE means text inserted right after the title would also take
                // the link and bold style.
                spannableStringBuilder.setSpan(
                        clickSpan,
                        keyStart,
                        keyStart + keyword.length,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
                spannableStringBuilder.setSpan(
                        StyleSpan(Typeface.BOLD),
                        keyStart,
                        keyStart + keyword.length,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
        }

        /**
         * Each read goes back to SPHelperTemp under net_warn_key, defaulting to false, and
         * refreshes sIsArgreePrivacy as a side effect.
         */
        val isAgreePrivacyDialog: Boolean get() {
            sIsArgreePrivacy = SPHelperTemp.getInstance().getBoolean("net_warn_key", false)
            return sIsArgreePrivacy
        }
    }
}
