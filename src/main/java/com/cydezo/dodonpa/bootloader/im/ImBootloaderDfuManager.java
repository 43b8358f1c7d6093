/*
 * Drives a firmware upgrade of one HID target as a three-state machine fed by the event channel. A
 * DownloadFile request loads the image and sends an UPGRADE command, and an "upgrade started"
 * status begins streaming. Later status responses pause, resume, finish or abort the upgrade.
 * Streaming runs on a java.util.Timer that sends four-byte blocks after the metadata and reports
 * progress as daemon response events.
 */
package com.cydezo.dodonpa.bootloader.im;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;
import com.cydezo.dodonpa.bootloader.PackagedImage;
import com.cydezo.fsp.hid.HCommTarget;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;
import com.cydezo.fsp.hid.genericOut.DfuCommandEvent;
import com.cydezo.fsp.hid.genericOut.DfuWriteDataEvent;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ImBootloaderDfuManager implements PushProcessor {
	
	//  Cyclone module menu
	private static final Event.EventType[] EVENTS_SUPPLIED = { Event.EventType.GENERIC_OUT_DFU_WRITE_DATA_EVENT, Event.EventType.GENERIC_OUT_DFU_COMMAND, Event.EventType.IM_BL_DAEMON_RESPONSE, }; 
	private static final Event.EventType[] EVENTS_DESIRED = { Event.EventType.GENERIC_IN_DFU_STATUS_RESPONSE, Event.EventType.IM_BL_DAEMON_REQUEST }; 
	
	public ImBootloaderDfuManager() {};
	
	// Cyclone module implementation
	
	public void link(PushConsumer consumer) { this.consumer_ = consumer; }
	public void unlink() { this.consumer_ = null; }	
	
	private void sendEvent(Event event) {
		if (consumer_ != null)
			consumer_.push(event);
	}

	public void push(Event event) {
		// While unlinked, incoming events are dropped, so the state machine cannot advance without
		// an output consumer.
		if (consumer_ != null)
			handleEvent(event);
	}	
	
	private void handleEvent(Event event) {
		switch (state_) {
			case IDLE:									// 初始状态，处于闲置状态
				handleEventIdle(event);
				break;
			case UPGRADE_CONFIRMATION:					// 升级状态，走升级流程
				handleEventUpgradeConfirmation(event);
				break;
			case WRITE_DATA_STREAM:						// 写数据流状态，走写数据流流程
				handleEventWriteDataStream(event);
				break;
			default:
				break;
		}		
	}
	
	private void handleEventIdle(Event event) {
		// 接收的事件有： IM_BL_DAEMON_REQUEST
		switch (event.getType()) {
			// 作为一个Daemon Process， 处理 DownloadFile 请求
			// 当收到请求时，开始进行新的升级
			case IM_BL_DAEMON_REQUEST:
				ImBootloaderDaemonRequestEvent msg = (ImBootloaderDaemonRequestEvent)event;
				// 获取升级bin文件
				if (msg.getRequestType() == ImBootloaderDaemonRequestEvent.Request.DownloadFile) {
					String filename = msg.getArgument();
					PackagedImage img = new PackagedImage(filename);
					// On a load failure the Failure response carries only the exception text and
					// the state stays IDLE, so a new request can be tried.
					try {
						img.load();
					} catch (IOException e) {
						log_.log(Level.SEVERE, e.toString());
						sendEvent(new ImBootloaderDaemonResponseEvent(
								ImBootloaderDaemonResponseEvent.Response.Failure, e.toString()));
						return;
					}
					image_ = img;
				}
				// Target and command are taken for any request type, though the image is replaced
				// only for DownloadFile; push already ensured consumer_ is set.
				target_ = msg.getTarget();
				consumer_.push(new DfuCommandEvent(DfuCommandEvent.DfuCommand.UPGRADE, target_));							// 发送 DfuCommandEvent，向升级目标发送 “升级指令”
				state_ = State.UPGRADE_CONFIRMATION;	// 向升级目标发出请求后，进入升级任务的下一阶段
				break;
			default:
				break;
		}
	}

	private void handleEventUpgradeConfirmation(Event event) {
		// 接收的事件有： DFU_STATUS_RESPONSE
		switch (event.getType()) {
			// 当收到来自升级目标的响应时，做出相应的动作
			// 当前要处理的就是“接收从升级目标回复的表明升级正式开始的响应”
			case GENERIC_IN_DFU_STATUS_RESPONSE:
				DfuStatusResponseEvent rsp = (DfuStatusResponseEvent)event;
				// 收到“升级正式开始的响应”时，发送数据内容，进入升级的下一阶段
				if (rsp.isUpgradeStarted()) {
					// Streaming starts just past the metadata block; with 24 metadata bytes the
					// first block sent is image bytes 24 to 27.
					programmingOffset_ = image_.getMetadataLength();
					state_ = State.WRITE_DATA_STREAM;
					startProgramming();	// 开始发送数据
				}
				break;
			default:
				break;
		}
	}

	private void handleEventWriteDataStream(Event event) {
		// 略过。请参考 DfuStatusResponseEvent 类
		switch (event.getType()) {
			case GENERIC_IN_DFU_STATUS_RESPONSE:
				DfuStatusResponseEvent rsp = (DfuStatusResponseEvent)event;
				switch (rsp.getDfuError()) {
					// Resume restarts the timer from programmingOffset_, which Pause leaves
					// unchanged, so sending continues where it stopped.
					case Resume:
						startProgramming();
						break;
					case Pause:
						stopProgramming();
						break;
					case NoError:
						// NoError without a valid internal application changes nothing, so the
						// manager keeps waiting in WRITE_DATA_STREAM.
						if (rsp.isInternalAppValid()) {
							sendEvent(new ImBootloaderDaemonResponseEvent(
									ImBootloaderDaemonResponseEvent.Response.Success, rsp.toString()));
							state_ = State.IDLE;
						}
						break;
					default:
						// Any other error halts the timer and returns the full status response
						// with the Failure event before going back to IDLE.
						stopProgramming();
						sendEvent(new ImBootloaderDaemonResponseEvent(
								ImBootloaderDaemonResponseEvent.Response.Failure, rsp.toString(), rsp));
						state_ = State.IDLE;
						break;
				}
				break;
			default:
				break;
		}
	}
	
	private void stopProgramming() {
		if (programmingTimer_ != null) {
			programmingTimer_.cancel();
			programmingTimer_ = null;
		}
	}
	
	private void startProgramming() {
		stopProgramming();
		programmingTimer_ = new Timer(ImBootloaderDfuManager.class.getSimpleName() + " Task");
		// A new Timer is needed each time because a cancelled one cannot be rescheduled; it fires
		// on its own thread with no initial delay.
		programmingTimer_.scheduleAtFixedRate(new ProgramTask(), 0, PROGRAMMING_WRITE_TIMER);
	}
	
	// 发送 DfuWriteDataEvent
	private boolean sendNextProgrammingMessage() {
		if (image_ == null)
			return false;
		// 数据打包时，4个字节一组，进行高低位反序
		for (int msgNum = 0; msgNum < PROGRAMMING_MESSAGE_CNT; msgNum++) {
			// getBlock returns null once the offset reaches the image end, which ends streaming;
			// the last block may be shorter than four bytes.
			byte[] msgData = image_.getBlock(programmingOffset_, programmingOffset_ + PROGRAMMING_WRITE_SIZE);
			if (msgData == null) {
				stopProgramming();
				break;
			}
			else {
				byte[] msgDataReverse = new byte[msgData.length];
				for (int i = 0; i < msgData.length; i++)
					msgDataReverse[msgData.length-1-i] = msgData[i];
				// The address field is the word index, offset divided by four, cut to its low
				// eight bits: offset 1028 gives word 257, sent as 1.
				sendEvent(new DfuWriteDataEvent(target_, msgDataReverse, (byte)(programmingOffset_ >> 2)));
				programmingOffset_ += PROGRAMMING_WRITE_SIZE;
			}
		}
		// The offset includes the metadata, so progress starts above zero: with a 1000-byte image
		// and 24 metadata bytes, the first tick reports 2 percent.
		int percentage = 100 * programmingOffset_ / image_.getLength();
		// A Progress event is sent only when the whole-number percentage changes; the field starts
		// at -1 so the first tick always reports.
		if (programmingPercent_ != percentage) {
			sendEvent(new ImBootloaderDaemonResponseEvent(
					ImBootloaderDaemonResponseEvent.Response.Progress, Integer.toString(percentage)));
			programmingPercent_ = percentage;
		}
		return true;
	}
	
	public void propertyChange(PropertyChangeEvent event) {
		return;
	}
	
	public Event.EventType[] getEventsSupplied() {
		return EVENTS_SUPPLIED;
	}
	
	public Event.EventType[] getEventsDesired() {
		return EVENTS_DESIRED;
	}	
	
	private static Logger log_ = Logger.getLogger(ImBootloaderDfuManager.class.getName());
	
	private PushConsumer consumer_;
	
	private int programmingOffset_ = 0;				// 数据流每次读取的偏移量。用来记录发送端发到哪了
	private Timer programmingTimer_ = null;
	private int programmingPercent_ = -1;
	
	private class ProgramTask extends TimerTask {
		public void run() {
			sendNextProgrammingMessage();
		}
	}
	
	/**
	 * Together these set the streaming rate: one four-byte block every 8 milliseconds, at most 500
	 * bytes per second.
	 */
	private static final int PROGRAMMING_MESSAGE_CNT = 1;
	private static final int PROGRAMMING_WRITE_SIZE = 4;
	private static final int PROGRAMMING_WRITE_TIMER = 8;
	
	/**
	 * 
	 *  State：状态转换 
	 *  IDLE 					-> 收到 DownloadFile Request 		-> 进入 UPGRADE_CONFIRMATION
	 *  UPGRADE_CONFIRMATION	-> 收到 升级开始响应 				-> 进入 WRITE_DATA_STREAM
	 *  WRITE_DATA_STREAM 		-> 收到 Resume/Pause 响应 			-> 保持 WRITE_DATA_STREAM
	 *  WRITE_DATA_STREAM		-> 收到 错误响应 					-> 返回 IDLE
	 *  WRITE_DATA_STREAM		-> 收到 内部应用有效的响应 			-> 返回 IDLE
	 *  
	 */
	private enum State {
		IDLE, 
		UPGRADE_CONFIRMATION, 
		WRITE_DATA_STREAM
	}
	private State state_ = State.IDLE;
	
	private HCommTarget target_ = null;
	private PackagedImage image_ = null;
	
}
