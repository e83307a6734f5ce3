/*
 * Integer SpinnerModel whose allowed range comes from subclasses on every check, so the limits can
 * move while the spinner is live. A new value is parsed from a string if needed, checked against
 * the current bounds and stored, and listeners hear of it later on the Swing event thread, with
 * the spinner as the event source.
 */
package com.elvozo.games.classic.war.ui;

import java.util.HashSet;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class BasicLimitingIntegerSpinnerModel implements SpinnerModel {

	private JSpinner spinner;

	private int value;
	private HashSet<ChangeListener> listeners = new HashSet<>();

	public BasicLimitingIntegerSpinnerModel(JSpinner spinner) {
		this(spinner, 0);
	}

	public BasicLimitingIntegerSpinnerModel(JSpinner spinner, int initialValue) {
		this.spinner = spinner;
		this.value = initialValue;
	}

	public abstract int getCurrentMinimumValue();

	public abstract int getCurrentMaximumValue();

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object value) {
		// Any value other than a parsable, in-range String or Integer throws
		// IllegalArgumentException and leaves the stored value unchanged.
		if(value instanceof String){
			try{
				value = Integer.parseInt((String)value);
			}catch(NumberFormatException e){
				throw new IllegalArgumentException(e);
			}
		}else if(!(value instanceof Integer)){
			throw new IllegalArgumentException();
		}

		if((Integer)value < getCurrentMinimumValue()) {
			throw new IllegalArgumentException();
		}
		if((Integer)value > getCurrentMaximumValue()) {
			throw new IllegalArgumentException();
		}

		this.value = (Integer)value;
		// Listeners are notified even when the new value equals the old one.
		SwingUtilities.invokeLater(()->{
			ChangeEvent event = new ChangeEvent(spinner);
			for(ChangeListener listener : listeners){
				listener.stateChanged(event);
			}
		});
	}

	@Override
	public Object getNextValue() {
		// Null tells the spinner there is no next value, for example at value 10 with maximum 10.
		if(value >= getCurrentMaximumValue())
			return null;
		return value+1;
	}

	@Override
	public Object getPreviousValue() {
		if(value <= getCurrentMinimumValue())
			return null;
		return value-1;
	}

	@Override
	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	@Override
	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

}
