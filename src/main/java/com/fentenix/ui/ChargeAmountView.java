/*
 * Charge-amount screen: it inflates a landscape or portrait layout, fills a grid with preset yuan
 * buttons beside a free-entry field, and shows a predicted credit for the chosen amount. Preset
 * buttons, the text watcher, the IME Done action and the title-bar back button are wired to helper
 * listeners that receive this view; EditorActionListener calls submitAmount, and
 * ChargeConfirmListener reads payChannel and context. submitAmount checks inputAmount, logs a
 * statistics event and passes the amount, scaled by 100, to PayPlugin.startCharge. The channel
 * type picks one statistics-code family, and the last digit follows the action: 1 on open, 2 on
 * submit, 3 from reportChargeCancel and 4 on back.
 */
package com.fentenix.ui;

import android.content.Context;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.mpay.ifmgr.ScreenSetting;
import com.fentenix.session.PaySession;
import com.fentenix.pay.mobile.protocol.bean.PayChannel;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayPlugin;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ScreenUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StatisticsUtil;
import com.fentenix.ui.util.ResourceUtil;
import com.fentenix.ui.util.UiUtil;
import com.fentenix.ui.widget.TitleBar;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值金额选择页面
 */
public final class ChargeAmountView extends LinearLayout implements
        View.OnClickListener {
    /**
     * Its activity field is the host handed to PayPlugin.startCharge.
     */
    PayServiceView payCallback;// 操作对象
    /**
     * Passed unchanged to PayPlugin.startCharge.
     */
    private boolean cardMode;// 卡充值模式
    Context context;
    private LinearLayout valueContainer;// 充值按钮所在的容器
    EditText otherValueInput;// 其他金额输入框
    TextView predictValueView;// 预计到账显示
    Button clearButton;// 清除按钮，用于清除其他金额输入框
    private Button submitButton;// 支付按钮
    /**
     * Eleven yuan values; their order is the index order of valueButtons, and so the index
     * highlightValueButton expects.
     */
    private int[] presetValues;// 充值按钮的预设值
    /**
     * Every grid button in row order, including transparent filler buttons with no tag that pad
     * the last row.
     */
    private List valueButtons;// 充值按钮
    private TitleBar titleBar;
    /**
     * The constructor sets this to 4 in landscape and 3 otherwise; buildValueButtons derives the
     * row count from it.
     */
    private int columnCount = 3;

    /**
     * Zero means nothing chosen; submitAmount accepts only 1 to 99999, and the clear button resets
     * this to 0.
     */
    int inputAmount = 0;// 输入的要充值的金额，单位元

    /**
     * Its type selects the statistics codes and the minimum-amount check, its discount feeds
     * showPredictValue, and its name becomes the title.
     */
    PayChannel payChannel;// 选择的支付通道

    private TextWatcher textWatcher = new OtherValueWatcher(this);

    AmountSelectListener selectListener = new AmountSelectHandler(this);

    /**
     * @param payCallback  支付页面的操作对象
     * @param cardMode     是否卡充值
     * @param payChannel   支付方式列表里面选中的某个支付方式对象
     */
    public ChargeAmountView(Context context, PayServiceView payCallback,
            boolean cardMode, PayChannel payChannel) {
        super(context);
        this.context = context;

        // The column count follows ScreenUtil.isLandscape, while the layout choice below follows
        // ScreenSetting.orientation; the code reads the two flags separately.
        if (ScreenUtil.isLandscape) {
            columnCount = 4;
        } else {
            columnCount = 3;
        }

        this.payCallback = payCallback;
        this.cardMode = cardMode;
        this.payChannel = payChannel;

        valueButtons = new ArrayList();
        presetValues = new int[] { 1, 2, 5, 10, 15, 20, 25, 30, 50, 75, 100 };

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // Orientation 0 selects the _h layout and any other value the _v layout; both must define
        // every id looked up below, because the results are used without null checks.
        if (ScreenSetting.orientation == 0) {
            LayoutInflater.from(getContext()).inflate(
                    ResourceUtil.getLayoutId(context, "aipay_charge_face_h"), this);
        } else {
            LayoutInflater.from(getContext()).inflate(
                    ResourceUtil.getLayoutId(context, "aipay_charge_face_v"), this);
        }

        valueContainer = (LinearLayout) findViewById(ResourceUtil.getId(context,
                "v_charge_values"));
        otherValueInput = (EditText) findViewById(ResourceUtil.getId(context,
                "et_other_value"));
        predictValueView = (TextView) findViewById(ResourceUtil.getId(context,
                "tv_predict_value"));

        submitButton = (Button) findViewById(ResourceUtil.getId(context,
                "btn_submit"));
        clearButton = (Button) findViewById(ResourceUtil.getId(context,
                "btn_clear"));

        submitButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // The edit field also gets this click listener, so a tap makes its cursor visible again
        // (see onClick).
        otherValueInput.setOnClickListener(this);
        otherValueInput.addTextChangedListener(textWatcher);
        otherValueInput.setOnEditorActionListener(new EditorActionListener(this));

        // Must run after valueContainer is found, because each row is added to it.
        buildValueButtons();

        titleBar = new TitleBar(context, findViewById(ResourceUtil.getId(
                context, "v_title_bar")));
        titleBar.setBackListener(new ChargeConfirmListener(this));//标题栏事件
        titleBar.setTitle(payChannel.name);//标题栏标题

        // Logs the open event for the channel type; types other than 1, 20, 9, 21, 15 and 22 log
        // nothing.
        switch (this.payChannel.type) {
        case 1:
        case 20:
            StatisticsUtil.onEvent("22331", null);
            break;
        case 9:
        case 21:
            StatisticsUtil.onEvent("22431", null);
            break;
        case 15:
            StatisticsUtil.onEvent("22531", null);
            break;
        case 22:
            StatisticsUtil.onEvent("22131", null);
            break;

        default:
            break;
        }
    }

    /**
     * 创建充值金额按钮
     *
     * @param value
     *            该按钮的充值金额的元
     */
    private Button createValueButton(int value, int leftMargin, int rightMargin) {

        // Each button is 40dp tall and, with weight 1, takes an equal share of its row's width.
        LayoutParams para = new LayoutParams(LayoutParams.MATCH_PARENT,
                UiUtil.dip2px(40, getContext()));

        para.setMargins(leftMargin, 0, rightMargin, 0);
        para.weight = 1.0f;

        Button button = new Button(getContext());
        button.setLayoutParams(para);
        button.setTextColor(getContext().getResources().getColor(
                ResourceUtil.getColorId(getContext(),
                        "aipay_charge_textcolor_selector")));

        // A positive value makes a real preset: its text comes from the aipay_balance_yuan format,
        // and its Integer tag marks it as selectable. Value 0 makes a transparent filler with no
        // tag, so it never gets a click listener.
        if (value > 0) {
            button.setText(String.format(ResourceUtil.getString(getContext(),
                    "aipay_balance_yuan"), value));// 1->1元
            button.setTag(value);
            button.setBackgroundResource(ResourceUtil.getDrawableId(getContext(),
                    "aipay_charge_value_selector"));
        } else {
            Context context = getContext();
            button.setBackgroundColor(context.getResources().getColor(
                    ResourceUtil.getColorId(context, "aipay_transparent")));
        }

        return button;
    }

    /**
     * Gives the button at index a blue background and white text and resets every other tagged
     * button to light grey with dark text; index -1 matches no button, so it clears them all.
     * Untagged fillers are skipped.
     */
    void highlightValueButton(int index) {
        for (int i = 0; i < valueButtons.size(); i++) {
            Button button = (Button) valueButtons.get(i);

            // 预设的金额才设置背景色
            if (button.getTag() != null) {
                if (i == index) {
                    button.setBackgroundResource(ResourceUtil.getColorId(getContext(),
                            "aipay_blue"));
                    button.setTextColor(getContext().getResources().getColor(
                            ResourceUtil.getColorId(getContext(), "aipay_white")));
                } else {
                    button.setBackgroundResource(ResourceUtil.getColorId(getContext(),
                            "aipay_grey_light"));
                    button.setTextColor(getContext().getResources().getColor(
                            ResourceUtil.getColorId(getContext(), "aipay_black_2")));
                }
            }
        }
    }

    private void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void buildValueButtons() {
        int count = presetValues.length;

        // Rows are presets divided by columns, rounded up: 11 presets in 3 columns give 4 rows (12
        // slots), and in 4 columns 3 rows (12 slots); the one spare slot becomes a filler with
        // value 0.
        int rows = count % columnCount == 0 ? count / columnCount : (count
                / columnCount + 1);// 行
        int preset = 0;
        for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
            // Each row gets a 12dp top margin.
            int margin = UiUtil.dip2px(12, getContext());
            LayoutParams para = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            para.setMargins(0, margin, 0, 0);

            LinearLayout parentLayout = new LinearLayout(getContext());
            parentLayout.setOrientation(LinearLayout.HORIZONTAL);
            parentLayout.setLayoutParams(para);

            valueContainer.addView(parentLayout);

            for (int colIndex = 0; colIndex < columnCount; colIndex++) {
                int value = preset < presetValues.length ? presetValues[preset]
                        : 0;
                Button button = null;
                // Column 0 has a 10dp right margin, column 1 has 5dp on each side, and column 2
                // and any later column (column 3 in landscape) have a 10dp left margin.
                switch (colIndex) {
                case 0:
                    button = createValueButton(
                            value,
                            0,
                            UiUtil.dip2px(10, getContext()));
                    break;
                case 1:
                    button = createValueButton(
                            value,
                            UiUtil.dip2px(5, getContext()),
                            UiUtil.dip2px(5, getContext()));
                    break;
                case 2:
                    button = createValueButton(
                            value,
                            UiUtil.dip2px(10, getContext()),
                            0);
                    break;
                default:
                    button = createValueButton(
                            value,
                            UiUtil.dip2px(10, getContext()),
                            0);
                    break;
                }
                parentLayout.addView(button);
                valueButtons.add(button);
                preset++;
            }
        }

        // 设置事件
        for (int i = 0; i < valueButtons.size(); i++) {
            Button button = (Button) valueButtons.get(i);
            // Only tagged buttons get a listener, and each receives its list index i, the same
            // index highlightValueButton uses.
            if (button.getTag() != null) {
                button.setOnClickListener(new ValueButtonClickListener(this, i, button));
            }
        }
    }

    /**
     * 根据充值金额（元）计算并显示预计到账值
     */
    void showPredictValue(int value) {
        // Works in hundredths: value is scaled by 100, the discount percentage is taken off, and
        // the rest is divided by 100 and multiplied by 10. Example: value 10 with discount "5"
        // gives amount 1000, discountValue 1000 × 0.05 = 50.00 and predictValue (1000 − 50.00) /
        // 100 × 10 = 95, shown as 95.0, plus the add-on text with 50.00 / 100 = 0.50.
        String amount = Integer.toString(value * 100);
        BigDecimal discountValue = new BigDecimal(0);
        BigDecimal amountValue = new BigDecimal(amount);
        // A discount of zero or less is skipped and discountValue stays 0; the discount string
        // must parse as a float.
        if (Float.parseFloat(payChannel.discount) > 0.0F) {
            discountValue = amountValue.multiply(new BigDecimal(Float.parseFloat(payChannel.discount))
                    .divide(new BigDecimal(100)));
        }
        BigDecimal predictValue = amountValue.subtract(discountValue).divide(new BigDecimal(100))
                .multiply(new BigDecimal(10));
        DecimalFormat format = new DecimalFormat("0.0");
        String predictText = String.format(ResourceUtil.getString(context, "aipay_predict_value"),
                format.format(predictValue));
        // The add-on text appears only when the discount is at least 1 hundredth-unit, because
        // intValue truncates smaller values to 0.
        String text = discountValue.intValue() > 0
                ? predictText + String.format(ResourceUtil.getString(getContext(), "aipay_predict_add"),
                        discountValue.divide(new BigDecimal(100)).toString()) : predictText;
        predictValueView.setVisibility(View.VISIBLE);
        predictValueView.setText(text);
    }

    /**
     * Accepts 1 to 99999 yuan; any other value, including the 0 left by clearing, only shows
     * aipay_pay_value_error.
     */
    public final void submitAmount() {
        if (inputAmount > 0 && inputAmount <= 99999) {
            // Channel types 15 and 22 also enforce payChannel.minAmount, which is in hundredths
            // and truncated to whole yuan: minAmount 1050 gives 10, so 9 is rejected and 10
            // passes.
            if (15 == this.payChannel.type
                    || 22 == this.payChannel.type) {
                if (inputAmount < new BigDecimal(this.payChannel.minAmount)
                        .divide(new BigDecimal(100))
                        .intValue()) {
                    showToast(ResourceUtil.getString(
                            getContext(),
                            "银行卡最小充值金额为"
                                    + new BigDecimal(this.payChannel.minAmount)
                                            .divide(new BigDecimal(100))) + "元，请重新输入");

                    return;
                }
            }

            // The 面额 entry records the amount in hundredths, so 20 yuan is logged as 2000.
            Map<String, String> checkChargeInfo = new HashMap<String, String>();
            checkChargeInfo.put("面额", (inputAmount * 100) + "");
            switch (this.payChannel.type) {
            case 1:
            case 20:
                StatisticsUtil.onEvent("22332", checkChargeInfo);
                break;
            case 9:
            case 21:
                StatisticsUtil.onEvent("22432", checkChargeInfo);
                break;
            case 15:
                StatisticsUtil.onEvent("22532", checkChargeInfo);
                break;
            case 22:
                StatisticsUtil.onEvent("22132", checkChargeInfo);
                break;

            default:
                break;
            }

            // 调用具体的充值方式
            PayPlugin.startCharge(payCallback.activity, cardMode, this.payChannel.type,
                    PaySession.getInstance().pricingResult.getPayInfo(), this.payChannel,
                    new BigDecimal(inputAmount).multiply(new BigDecimal(100))
                            .intValue(), new ChargeResultCallback(this));

        } else {
            showToast(ResourceUtil.getString(getContext(), "aipay_pay_value_error"));
        }
    }

    /**
     * Logs only and changes no view state; types outside the six listed log nothing.
     */
    public final void reportChargeCancel() {
        switch (this.payChannel.type) {
        case 1:
        case 20:
            StatisticsUtil.onEvent("22333", null);
            break;
        case 9:
        case 21:
            StatisticsUtil.onEvent("22433", null);
            break;
        case 15:
            StatisticsUtil.onEvent("22533", null);
            break;
        case 22:
            StatisticsUtil.onEvent("22133", null);
            break;

        default:
            break;
        }
    }

    /**
     * Three separate id checks: submit checks the amount and starts the charge; clear resets the
     * text, the amount, the preset highlight, the prediction and the clear button; a tap on the
     * amount field shows its cursor again.
     */
    @Override
    public final void onClick(View v) {//动作监听
        if (v.getId() == ResourceUtil.getId(
                getContext(), "btn_submit")) {
            submitAmount();
        }

        if (v.getId() == ResourceUtil.getId(getContext(),
                "btn_clear")) {
            otherValueInput.setText("");
            // This reset matters because submitAmount reads only this field, not the text box.
            inputAmount = 0;
            highlightValueButton(-1);// 取消之前预设值的选中
            predictValueView.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
        }

        if (v.getId() == ResourceUtil.getId(getContext(),
                "et_other_value")) {
            otherValueInput.setCursorVisible(true);

        }
    }
}
