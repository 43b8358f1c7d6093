/*
 * Converts Freespace sensor-direct-access and DCE output messages into SensorEvent objects through
 * static makeSensorEvent overloads, one per message class, picked at compile time by the
 * argument's declared type. Every overload but the DceOutV4 one creates the event from the
 * message's sample base, then adds accelerometer ("A") and rotational ("R") readings widened to
 * long arrays, plus temperature ("T") and, where the message has them, magnetometer ("M")
 * readings. Only the two SDA overloads also copy pointer motion, command, buttons and wheel. No
 * state is kept between calls, and the private constructor means the class is used only through
 * these statics.
 */
package com.cydezo.fsp.hid.hidRoot;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.events.sensor.AccelerometerSensor;
import com.cydezo.cyclone.events.sensor.MagnetometerSensor;
import com.cydezo.cyclone.events.sensor.RotationalSensor;
import com.cydezo.cyclone.events.sensor.SensorEvent;
import com.cydezo.cyclone.events.sensor.TemperatureSensor;
import com.cydezo.jfreespace.inreport.FreespaceMsgInDceOutV2;
import com.cydezo.jfreespace.inreport.FreespaceMsgInDceOutV3;
import com.cydezo.jfreespace.inreport.FreespaceMsgInDceOutV4;
import com.cydezo.jfreespace.inreport.FreespaceMsgInDceOutput;
import com.cydezo.jfreespace.inreport.FreespaceMsgInSDA;
import com.cydezo.jfreespace.inreport.FreespaceMsgInSuperSDA;

public class SensorDirectAccessGen4
{
	private SensorDirectAccessGen4()
	{
	}

	public static Event makeSensorEvent( FreespaceMsgInSDA msg )
	{
		SensorEvent event = new SensorEvent( 1, msg.getSampleBaseV2() );
		event.addSensor( new AccelerometerSensor( "A",
			new long[] { (long)msg.getAx(), (long)msg.getAy(), (long)msg.getAz() }) );
		event.addSensor( new RotationalSensor( "R",
			new long[] { (long)msg.getRx(), (long)msg.getRy(), (long)msg.getRz() }, null ) );
		event.addSensor( new TemperatureSensor( "T", msg.getRt() ) );
		// Pointer motion is stored as a two-element {x, y} int array taken straight from the
		// message.
		event.setMove(new int[] {msg.getXmov(), msg.getYmov()});
		event.setCommand(msg.getCommand());
		// The cast keeps only the low 8 bits of the button value, so a value of 0x1FF arrives as
		// 0xFF (-1 as a byte).
		event.setButtons((byte)msg.getButtons());
		// The wheel delta is narrowed to a byte and wraps outside -128..127; for example, 200
		// becomes -56.
		event.setWheel((byte)msg.getDeltaWheel());
	
		return event;
	}

	

	// Packs the eight button flags into one byte, button 1 in the lowest bit.
	public static Event makeSensorEvent( FreespaceMsgInSuperSDA msg )
	{
		SensorEvent event = new SensorEvent( 1, msg.getSampleBase() );
		event.addSensor( new AccelerometerSensor( "A",
			new long[] { (long)msg.getAx(), (long)msg.getAy(), (long)msg.getAz() }) );
		event.addSensor( new RotationalSensor( "R",
			new long[] { (long)msg.getRx(), (long)msg.getRy(), (long)msg.getRz() }, null ) );
		event.addSensor( new TemperatureSensor( "T", msg.getRt() ) );
		event.addSensor( new MagnetometerSensor( "M",
				new long[] { (long)msg.getMx(), (long)msg.getMy(), (long)msg.getMz() }) );
		event.setMove(new int[] {msg.getDx(), msg.getDy()});
		event.setCommand(msg.getCmd());
		// Each compound |= narrows back to byte, so setting button 8 makes b negative; buttons 1
		// and 8 together give 0x81, which is -127 as a byte.
		byte b = 0;
		if(msg.getButton1()) b |= 0x01;
		if(msg.getButton2()) b |= 0x02;
		if(msg.getButton3()) b |= 0x04;
		if(msg.getButton4()) b |= 0x08;
		if(msg.getButton5()) b |= 0x10;
		if(msg.getButton6()) b |= 0x20;
		if(msg.getButton7()) b |= 0x40;
		if(msg.getButton8()) b |= 0x80;
		event.setButtons(b);
		event.setWheel((byte)msg.getWheel());

		return event;
	}

	

	/**
	 * Only sensor readings are copied here; move, command, buttons and wheel keep whatever
	 * SensorEvent starts them with.
	 */
	public static Event makeSensorEvent( FreespaceMsgInDceOutput msg )
	{
		SensorEvent event = new SensorEvent( 1, msg.getSampleBase() );
		event.addSensor( new AccelerometerSensor( "A",
			new long[] { (long)msg.getAx(), (long)msg.getAy(), (long)msg.getAz() }) );
		event.addSensor( new RotationalSensor( "R",
			new long[] { (long)msg.getRx(), (long)msg.getRy(), (long)msg.getRz() }, null ) );
		event.addSensor( new MagnetometerSensor( "M",
				new long[] { (long)msg.getMx(), (long)msg.getMy(), (long)msg.getMz() }) );
		event.addSensor( new TemperatureSensor( "T", msg.getRt() ) );

		return event;
	}
	
	public static Event makeSensorEvent( FreespaceMsgInDceOutV2 msg )
	{
		SensorEvent event = new SensorEvent( 1, msg.getSampleBase() );
		event.addSensor( new AccelerometerSensor( "A",
			new long[] { (long)msg.getAx(), (long)msg.getAy(), (long)msg.getAz() }) );
		event.addSensor( new RotationalSensor( "R",
			new long[] { (long)msg.getRx(), (long)msg.getRy(), (long)msg.getRz() }, null ) );
		event.addSensor( new MagnetometerSensor( "M",
				new long[] { (long)msg.getMx(), (long)msg.getMy(), (long)msg.getMz() }) );
		event.addSensor( new TemperatureSensor( "T", msg.getTemperature() ) );

		return event;
	}
	
	/**
	 * This message adds no magnetometer, so the event carries three sensors.
	 */
	public static Event makeSensorEvent( FreespaceMsgInDceOutV3 msg )
	{
		SensorEvent event = new SensorEvent( 1, msg.getSampleBase() );
		event.addSensor( new AccelerometerSensor( "A",
			new long[] { (long)msg.getAx(), (long)msg.getAy(), (long)msg.getAz() }) );
		event.addSensor( new RotationalSensor( "R",
			new long[] { (long)msg.getRx(), (long)msg.getRy(), (long)msg.getRz() }, null ) );
		event.addSensor( new TemperatureSensor( "T", msg.getTemperature() ) );
		

		return event;
	}
	
	// The upper nibble of TempSeq holds the temperature, the lower nibble the sequence number.
	public static Event makeSensorEvent( FreespaceMsgInDceOutV4 msg )
	{
		// TempSeq 0x5A, for example, splits into 5 for the upper nibble and 10 for the lower
		// nibble.
		int temperature = (msg.getTempSeq()&0xF0)>>4;
		int sequence  = (msg.getTempSeq()&0x0F);

		// The sequence nibble is the second constructor argument, which the other overloads fill
		// with the sample base, and no sensors are added.
		return new SensorEvent( 1, sequence );
	}
}
