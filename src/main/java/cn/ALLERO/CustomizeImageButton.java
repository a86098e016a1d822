package cn.ALLERO;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class CustomizeImageButton extends ImageButton
{		
	private String m_value;
	
	/**
	 * This constructor is used for creating this view programmatically.
	 * @param context
	 * 			All Views are constructed with this context.
	 */
	public CustomizeImageButton(Context context) 
	{
		super(context);
	}
	
	public String getValue()
	{
		return m_value;
	}
	
	public void SetValue(String p_value)
	{
		m_value = p_value;
	}
	
	/**
	 * This constructor is used when instantiating views from an XML layout file.
	 * @param context
	 * 			All Views are constructed with this context. 
	 * @param attrs
	 * 			Contains all the attributes from the layout XML file which should be set in the this view.
	 */
	public CustomizeImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomizeView);
		
		// Reads the first attribute of the CustomizeView styleable; the value is null when the
		// layout does not set it.
		m_value = a.getString(0);
		// The TypedArray must be recycled only after every value is read from it.
		a.recycle();
	}
}
