/*
 * Builds a counter widget out of three children: a minus button, a central number text and a plus
 * button, laid out in a LinearLayout. The constructor reads sizes from dimension resources,
 * creates the children through the init methods, and adds them in an order that depends on the
 * layout's orientation. A tap calls increment or decrement, which wrap between MINIMUM and MAXIMUM
 * and refresh valueText. A long press sets autoIncrement or autoDecrement and posts
 * RepetetiveUpdater, which repeats the step every REPEAT_DELAY ms until a touch-up or cancel
 * clears the flag.
 */
package com.seldevik.jhix.drawerItems;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevik.jhix.R;

public class NumberPicker extends LinearLayout {

    /**
     * Milliseconds between repeated steps while a button is held; 50 ms gives about 20 steps per
     * second.
     */
    private final long REPEAT_DELAY = 50;
    Button decrement;
    public TextView valueText;
    /**
     * Current count; it is boxed, so the comparisons in increment and decrement unbox it, and
     * initValueEditText first sets it to 0.
     */
    public Integer value;
    Button increment;
    /**
     * These sizes are defaults only; the constructor replaces each of them with a pixel size read
     * from a dimension resource.
     */
    private int ELEMENT_HEIGHT = 100;  //altura da caixa de edição central
    private int ELEMENT_WIDTH = 100;  //largura da caixa de edição central
    private int ELEMENT_HEIGHT_BUTTON = 70;  //altura do botão
    private int ELEMENT_WIDTH_BUTTON = 90;  //largura do botão
    private int TEXT_SIZE = 20;    //tamanho do texto da caixa central
    private int TEXT_SIZE_BUTTON = 10;    //tamanho do texto dos botões
    private int elementParams_button_margin_End = 0;    //margem direita dos botões
    private int elementParams_button_margin = 0;    //margem superior, esquerda, inferior dos botões
    private int elementParams_PaddingRelative = 0;    //preenchimento do texto no botão

    /**
     * Bounds used for wrap-around; they are public, and setMinValue and setMaxValue change them
     * without re-checking the current value.
     */
    public  Integer MINIMUM = 0;
    public  Integer MAXIMUM = 999;

    /**
     * The handler is created on the constructing thread's looper, so auto-repeat steps run on that
     * thread, normally the UI thread.
     */
    private Handler repeatUpdateHandler = new Handler(); //Codifica a ação de repetição


    /**
     * Set by a long press on the matching button and cleared by that button's touch listener on
     * ACTION_UP or ACTION_CANCEL; RepetetiveUpdater reschedules itself only while one of them is
     * true.
     */
    private boolean autoIncrement = false;
    private boolean autoDecrement = false;



    public NumberPicker(Context context, AttributeSet attrs) {

        super(context, attrs);

        // Resource values are read before any child is built, because the init methods and the
        // LayoutParams below use them.
        ELEMENT_HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.ELEMENT_HEIGHT);
        ELEMENT_WIDTH = context.getResources().getDimensionPixelSize(R.dimen.ELEMENT_WIDTH);
        ELEMENT_HEIGHT_BUTTON = context.getResources().getDimensionPixelSize(R.dimen.ELEMENT_HEIGHT_BUTTON);
        ELEMENT_WIDTH_BUTTON = context.getResources().getDimensionPixelSize(R.dimen.ELEMENT_WIDTH_BUTTON);
        TEXT_SIZE = context.getResources().getDimensionPixelSize(R.dimen.TEXT_SIZE);
        TEXT_SIZE_BUTTON = context.getResources().getDimensionPixelSize(R.dimen.TEXT_SIZE_BUTTON);
        elementParams_button_margin_End = context.getResources().getDimensionPixelSize(R.dimen.elementParams_button_margin_End);
        elementParams_button_margin = context.getResources().getDimensionPixelSize(R.dimen.elementParams_button_margin);
        elementParams_PaddingRelative = context.getResources().getDimensionPixelSize(R.dimen.elementParams_PaddingRelative);

        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LayoutParams elementParams = new LayoutParams(ELEMENT_WIDTH, ELEMENT_HEIGHT);
        LayoutParams elementParams_button = new LayoutParams(ELEMENT_WIDTH_BUTTON, ELEMENT_HEIGHT_BUTTON);
        elementParams_button.setMarginEnd(elementParams_button_margin_End);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        elementParams_button.setMargins(elementParams_button_margin,elementParams_button_margin,elementParams_button_margin,elementParams_button_margin);

        // These init calls must run before the styling and addView calls that follow, since they
        // create decrement, valueText and increment; value is also first set inside
        // initValueEditText.
        initDecrementButton(context);

        initValueEditText(context);

        initIncrementButton(context);

        increment.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        increment.setBackgroundColor(getResources().getColor(R.color.colorDarkGrey));
        increment.setBackgroundResource(R.drawable.button_default);
        decrement.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        decrement.setBackgroundColor(getResources().getColor(R.color.colorDarkGrey));
        decrement.setBackgroundResource(R.drawable.button_default);
        increment.setTextColor(getResources().getColor(R.color.colorWhite));
        decrement.setTextColor(getResources().getColor(R.color.colorWhite));
        increment.setPaddingRelative(elementParams_PaddingRelative, 0, elementParams_PaddingRelative, elementParams_PaddingRelative);
        decrement.setPaddingRelative(elementParams_PaddingRelative, 0, elementParams_PaddingRelative, elementParams_PaddingRelative);

        // getOrientation reflects the orientation attribute already applied by the super
        // constructor. Vertical stacks plus on top, the number in the middle and minus below;
        // otherwise the number comes first, followed by minus and then plus.
        if (getOrientation() == VERTICAL) {
            addView(increment, elementParams_button);
            addView(valueText, elementParams);
            addView(decrement, elementParams_button);

        } else {
            addView(valueText, elementParams);
            addView(decrement, elementParams_button);
            addView(increment, elementParams_button);
        }


    }

    private void initIncrementButton(Context context) {
        // increment button
        increment = new Button(context);
        increment.setTextSize(TEXT_SIZE_BUTTON);
        increment.setText("+");
        increment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                increment();
            }
        });

        // The loop starts at once with one step and then continues every REPEAT_DELAY ms until the
        // touch listener clears autoIncrement.
        increment.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                autoIncrement = true;
                repeatUpdateHandler.post(new RepetetiveUpdater());
                return false;
            }
        });

        increment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_UP or ACTION_CANCEL stops the repeat. Returning false lets the button still process
                // clicks and long presses.
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && autoIncrement) {
                    autoIncrement = false;
                }
                return false;
            }

        });


    }

    private void initValueEditText(Context context) {
        value = Integer.valueOf(0);

        // text view
        valueText = new TextView(context);
        valueText.setTextSize(TEXT_SIZE);
        // On each key event the text is parsed; if it is not a whole number, the previous value is
        // kept, so "12a" leaves value unchanged.
        valueText.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                int tempValue = value.intValue();
                try {
                    tempValue = Integer.parseInt(((EditText) v).getText().toString());
                    value = Integer.valueOf(tempValue);
                } catch (NumberFormatException nfe) {

                    value = Integer.valueOf(tempValue);
                }
                return false;
            }
        });

        // Selecting all text on focus lets a typed number replace the old one.
        valueText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    EditText textField = (EditText) v;
                    textField.selectAll();
                }
            }
        });


        valueText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        valueText.setText(value.toString());
        // Style 1 is Typeface.BOLD.
        valueText.setTypeface(null, 1);
        valueText.setInputType(InputType.TYPE_CLASS_NUMBER);


    }

    private void initDecrementButton(Context context) {
        // decrement
        decrement = new Button(context);
        decrement.setTextSize(TEXT_SIZE_BUTTON);
        decrement.setText("-");

        decrement.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                decrement();
            }
        });

        decrement.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                autoDecrement = true;
                repeatUpdateHandler.post(new RepetetiveUpdater());
                return false;
            }
        });

        decrement.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && autoDecrement) {
                    autoDecrement = false;
                }
                return false;
            }

        });
    }


    public void increment() {

        // A value already above MAXIMUM is left unchanged. Otherwise one is added, and the result
        // wraps to MINIMUM once it passes MAXIMUM: with the defaults 0 and 999, 999 becomes 1000
        // and then 0.
        if (value <= MAXIMUM) {
            value = value + 1;

            if (value > MAXIMUM) {
                value = MINIMUM;
            }

            valueText.setText(value.toString());
        }
    }

    public void decrement() {
        // Mirror of increment: with the defaults, 0 becomes -1, which is below MINIMUM, so it
        // wraps to 999; a value already below MINIMUM is left unchanged.
        if (value >= MINIMUM) {
            value = value - 1;

            if (value < MINIMUM) {
                value = MAXIMUM;
            }
            valueText.setText(value.toString());
        }
    }

    public int getValue() {
        return value;
    }

    public void setValue(int val) {
        // Values above MAXIMUM are clamped to it, so 1500 becomes 999 with the default bound;
        // negative values are ignored and leave both value and the text unchanged.
        if (val>MAXIMUM) {
            val = MAXIMUM;
        }
        if (val>=0) {
            value = Integer.valueOf(val);
            valueText.setText(value.toString());
        }
    }

    /**
     * Only the bound changes; the current value is kept, and the new range applies from the next
     * increment or decrement.
     */
    public void setMinValue(int val) {
        MINIMUM = val;
    }
    public void setMaxValue(int val) {
        MAXIMUM = val;
    }

    /**
     * Each run does one step and, while the flag holds, posts a fresh instance after REPEAT_DELAY.
     * Once the touch listener clears the flag, the next run posts nothing and the chain ends.
     * autoIncrement is checked first, so it wins if both flags are set.
     */
    class RepetetiveUpdater implements Runnable {
        public void run() {
            if (autoIncrement) {
                increment();
                repeatUpdateHandler.postDelayed(new RepetetiveUpdater(), REPEAT_DELAY);
            } else if (autoDecrement) {
                decrement();
                repeatUpdateHandler.postDelayed(new RepetetiveUpdater(), REPEAT_DELAY);
            }
        }
    }
}
