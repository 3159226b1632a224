/*
 * Streams live video from a device over one TCP socket, through a singleton whose socket, output
 * stream, frame size, bitmap and leftover bytes are shared by its methods and two threads.
 * StartTCP connects, sends the sn/cid authorisation packet, then starts a reader thread and a
 * heartbeat thread that writes a 12-byte keepalive every ten seconds. The reader drives the
 * handshake: after the authorisation reply it sends getVideoInfo, and after the info reply it
 * makes a bitmap and sends wGetVideoDatat. Later reads are split into packets with a 12-byte
 * header (tag at bytes 4 to 7, big-endian payload length at bytes 8 and 9), and video payloads are
 * drawn by native code into the shared bitmap.
 */
package com.rentelix.net.communication;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class GetVideoAccess {
	private static GetVideoAccess getVideoAccess;

	/**
	 * The default frame size is 352x288. It is kept until an info reply gives a valid new size,
	 * and the reader compares it with the bitmap before every draw.
	 */
	private static int iWidth = 352;
	private static int iHeight = 288;
	private static PrintWriter printWriter = null;
	private static List<Byte> btyeList = new ArrayList<>();
	private static Lock btyelock = new ReentrantLock();
	private Socket socketTcp = null;
	private InetSocketAddress isa = null;
	private byte[] bufferlist = new byte[10000];
	/**
	 * Scratch offset used while splitting packets; it is set to zero before and after each packet,
	 * so it is zero between packets.
	 */
	private int subLen = 0;
	/**
	 * Target of the native draw. It is public and static so display code can read it, and it is
	 * replaced whenever an info reply gives a new valid size.
	 */
	public static Bitmap bitmap;
	/**
	 * Loop flag for the reader thread. When it is false, the loop ends after its current pass;
	 * isSendHeart does the same for the heartbeat thread.
	 */
	public static boolean isBooleanTCP = true;
	private static boolean isSendHeart = true;
	private static boolean isBooleandealTcpJson = true;
	private OutputStream outputStream;
	/**
	 * Tail bytes of the last read that did not form a whole packet. joinPending puts them in front
	 * of the next read, so a packet split across reads is rebuilt.
	 */
	private byte[] pending = new byte[0];

	private GetVideoAccess() {

	}

	/**
	 * Returns the one shared instance, creating it on the first call.
	 */
	public static GetVideoAccess getInstance() {
		if (getVideoAccess == null) {
			getVideoAccess = new GetVideoAccess();
		}
		return getVideoAccess;
	}

	//连接通讯
	public void StartTCP(String strTCPIP, int iTCPPort, String sn, String cid) {
		// Closes any earlier socket, then connects with a one-second timeout. The authorisation
		// packet is written before either thread starts, so sn and cid are the first bytes sent.
		// On failure the exception is only printed and an unconnected socket is closed; nothing
		// reaches the caller.
		try {
			if (socketTcp != null) {
				try {
					socketTcp.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			socketTcp = new Socket();
			isa = new InetSocketAddress(strTCPIP, iTCPPort);
			socketTcp.connect(isa, 1000);
			if (socketTcp.isConnected()) {
				outputStream = socketTcp.getOutputStream();
				wVideoStart(sn, cid);
				_thread.start();
				_threadHeart.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (socketTcp != null && !socketTcp.isConnected()) {
				try {
					socketTcp.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

	}

	//获取实时视频数据
	private Thread _thread = new Thread() {
		// Reader loop: it polls the socket, rebuilds packets across reads through pending, and
		// runs the handshake steps or the packet splitter according to the tag at the front of the
		// buffer.
		@Override
		public void run() {
			while (isBooleanTCP) {
				byte[] buffer = null;
				int iread = 0;
				try {
					InputStream is = socketTcp.getInputStream();
					// Sizes the buffer to the bytes already available. With none waiting, the
					// array is empty and read returns 0 without blocking, so the loop simply polls
					// again.
					buffer = new byte[is.available()];
					iread = is.read(buffer);
					if (iread > 0) {
						Log.i("tagzhang", "iread:" + iread);
						btyelock.lock();
						btyelock.unlock();
						// Puts leftover bytes from the last pass in front; pending is emptied here
						// and set again after parsing.
						buffer = joinPending(buffer);
						if (buffer.length > 0) {
							int i0 = 0;
							int i1 = 0;
							int i2 = 0;
							int i3 = 0;
							int ilength1 = 0;
							byte[] buffer2;
							// Tag bytes 4 to 7 are read as unsigned values. With fewer than 12
							// bytes all four stay 0, which matches no tag, so the generic splitter
							// runs and keeps the short buffer as pending.
							if (buffer.length >= 12) {
								if (buffer[4] < 0) {
									i0 = buffer[4] + 256;
								} else {
									i0 = buffer[4];
								}
								if (buffer[5] < 0) {
									i1 = buffer[5] + 256;
								} else {
									i1 = buffer[5];
								}
								if (buffer[6] < 0) {
									i2 = buffer[6] + 256;
								} else {
									i2 = buffer[6];
								}
								if (buffer[7] < 0) {
									i3 = buffer[7] + 256;
								} else {
									i3 = buffer[7];
								}
							}
							// Tags are tested in order: authorisation reply, info reply, video or
							// audio packet, and anything else.
							Log.i("tagzhang", "i4:" + i0);

							// 设备对授权请求 wVideoStart() 的应答
							if (i0 == 0x1c && i1 == 0x5e && i2 == 0xf7 && i3 == 0xc6) {
								// Reply carrying the authorisation tag: waits 500 ms, then asks
								// for image info. This branch does not store pending, so any bytes
								// after this reply in the same read are dropped.
								try {
									sleep(500);
									getVideoInfo();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// 设备对 getVideoInfo() 的应答，带图像宽高
							else if (i0 == 0x1d && i1 == 0x37 && i2 == 0xf0 && i3 == 0x67) {
								// Info reply: width is big-endian at bytes 20 and 21, height at 22
								// and 23. For example, 0x01,0x60,0x01,0x20 gives 352x288. A reply
								// shorter than 24 bytes keeps the current size.
								int iw = 0;
								int ih = 0;
								int newWidth = iWidth;
								int newHeight = iHeight;
								if (buffer.length >= 24) {
									iw = buffer[20];
									ih = buffer[21];
									if (iw < 0) {
										iw += 256;
									}
									if (ih < 0) {
										ih += 256;
									}
									newWidth = iw * 256 + ih;
									iw = buffer[22];
									ih = buffer[23];
									if (iw < 0) {
										iw += 256;
									}
									if (ih < 0) {
										ih += 256;
									}
									newHeight = iw * 256 + ih;
								}

								// A bitmap is made only when both sides are positive and the
								// ARGB_8888 byte count (4 per pixel) fits in an int; 352*288*4 =
								// 405504 does. Otherwise no bitmap is made and no data request is
								// sent.
								if (newWidth > 0 && newHeight > 0
										&& (long) newWidth * newHeight * 4 <= Integer.MAX_VALUE) {
									bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
									iWidth = newWidth;
									iHeight = newHeight;
									try {
										sleep(1000);
										wGetVideoDatat();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							} else if (i0 == 0xee && i1 == 0xe7 && i2 == 0x35 && i3 == 0x11 || i0 == 0xe4 && i1 == 0xd3 && i2 == 0x01 && i3 == 0x17) {
								Log.i("tagzhang", "音频视频数据进来了");
								subLen = 0;
								do {
									flag1 = true;
									if (buffer.length >= 12) {
										Log.i("tagzhang", "buffer.length:" + buffer.length);
										Log.i("tagzhang", "subLen:" + subLen);
										byte[] dataNext = new byte[buffer.length - subLen];
										System.arraycopy(buffer, 0, dataNext, 0, buffer.length - subLen);
										Log.i("tagzhang", "dataNext.length:" + dataNext.length);
										int iw = buffer[8];
										int ih = buffer[9];
										if (iw < 0) {
											iw += 256;
										}
										if (ih < 0) {
											ih += 256;
										}
										if (buffer[4] < 0) {
											i0 = buffer[4] + 256;
										} else {
											i0 = buffer[4];
										}
										if (buffer[5] < 0) {
											i1 = buffer[5] + 256;
										} else {
											i1 = buffer[5];
										}
										if (buffer[6] < 0) {
											i2 = buffer[6] + 256;
										} else {
											i2 = buffer[6];
										}
										if (buffer[7] < 0) {
											i3 = buffer[7] + 256;
										} else {
											i3 = buffer[7];
										}
										// Big-endian payload length: bytes 0x03,0x20 give 3*256+32
										// = 800, so the whole packet spans 812 bytes.
										ilength1 = iw * 256 + ih;
										Log.i("tagzhang", "ilength1:" + ilength1);
										// A packet not yet fully received ends the loop and stays
										// in buffer, which becomes pending for the next read.
										if (ilength1 + 12 <= buffer.length) {
											buffer2 = new byte[ilength1];
											System.arraycopy(buffer, 12, buffer2, 0, ilength1);
											Log.i("tagzhang", "buffer2.length:" + buffer2.length);
											if (i0 == 0xee && i1 == 0xe7 && i2 == 0x35 && i3 == 0x11) {
												Log.i("tagzhang", "视频数据");
												Log.d("tagzhang", "buffer2[0]" + buffer2[0]);
												Log.d("tagzhang", "buffer2[1]" + buffer2[1]);
												Log.d("tagzhang", "buffer2[2]" + buffer2[2]);
												Log.d("tagzhang", "buffer2[3]" + buffer2[3]);
												Log.d("tagzhang", "buffer2[4]" + buffer2[4]);
												Log.d("tagzhang", "buffer2[5]" + buffer2[5]);
												Log.d("tagzhang", "buffer2[6]" + buffer2[6]);
												// Draws only when the bitmap exists and still
												// matches the stored size, so a frame never goes
												// into a bitmap of a different size.
												if (bitmap != null && bitmap.getWidth() == iWidth && bitmap.getHeight() == iHeight) {
													drawFrameAt(bitmap, buffer2, iHeight, iWidth);
												}
											} else if (i0 == 0xe4 && i1 == 0xd3 && i2 == 0x01 && i3 == 0x17) {
												Log.i("tagzhang", "音频数据");
											}
											// Cuts the handled packet off the front; a buffer
											// consumed exactly becomes empty and ends the loop.
											subLen = ilength1 + 12;
											dataNext = new byte[buffer.length - subLen];
											System.arraycopy(buffer, 12 + ilength1, dataNext, 0, buffer.length - subLen);
											buffer = dataNext;
											subLen = 0;
											if (buffer.length < 1) {
												flag1 = false;
											}
											Log.i("tagzhang", "数据移除后的buffer.length:" + buffer.length);
										} else {
											flag1 = false;
										}
									} else {
										flag1 = false;
									}
									Log.i("tagzhang", "flag1 = " + flag1);
								} while (flag1);
								// Whatever remains (nothing, a short header or a partial packet)
								// waits for the next read.
								pending = buffer;
							} else {
								// Any other tag at the front runs the same splitter. A packet of
								// unknown tag is skipped by its length field, and later video
								// packets in the same read are still drawn.
								subLen = 0;
								do {
									flag1 = true;
									if (buffer.length >= 12) {
										Log.i("tagzhang", "buffer.length:" + buffer.length);
										Log.i("tagzhang", "subLen:" + subLen);
										byte[] dataNext = new byte[buffer.length - subLen];
										System.arraycopy(buffer, 0, dataNext, 0, buffer.length - subLen);
										Log.i("tagzhang", "dataNext.length:" + dataNext.length);
										int iw = buffer[8];
										int ih = buffer[9];
										if (iw < 0) {
											iw += 256;
										}
										if (ih < 0) {
											ih += 256;
										}
										if (buffer[4] < 0) {
											i0 = buffer[4] + 256;
										} else {
											i0 = buffer[4];
										}
										if (buffer[5] < 0) {
											i1 = buffer[5] + 256;
										} else {
											i1 = buffer[5];
										}
										if (buffer[6] < 0) {
											i2 = buffer[6] + 256;
										} else {
											i2 = buffer[6];
										}
										if (buffer[7] < 0) {
											i3 = buffer[7] + 256;
										} else {
											i3 = buffer[7];
										}
										ilength1 = iw * 256 + ih;
										Log.i("tagzhang", "ilength1:" + ilength1);
										if (ilength1 + 12 <= buffer.length) {
											buffer2 = new byte[ilength1];
											System.arraycopy(buffer, 12, buffer2, 0, ilength1);
											Log.i("tagzhang", "buffer2.length:" + buffer2.length);
											if (i0 == 0xee && i1 == 0xe7 && i2 == 0x35 && i3 == 0x11) {
												Log.i("tagzhang", "视频数据");
												Log.d("tagzhang", "" + buffer2[0]);
												Log.d("tagzhang", "" + buffer2[1]);
												Log.d("tagzhang", "" + buffer2[2]);
												Log.d("tagzhang", "" + buffer2[3]);
												Log.d("tagzhang", "" + buffer2[4]);
												Log.d("tagzhang", "" + buffer2[5]);
												Log.d("tagzhang", "" + buffer2[6]);
												if (bitmap != null && bitmap.getWidth() == iWidth && bitmap.getHeight() == iHeight) {
													drawFrameAt(bitmap, buffer2, iHeight, iWidth);
												}
											} else if (i0 == 0xe4 && i1 == 0xd3 && i2 == 0x01 && i3 == 0x17) {
												Log.i("tagzhang", "音频数据");
											}
											subLen = ilength1 + 12;
											dataNext = new byte[buffer.length - subLen];
											System.arraycopy(buffer, 12 + ilength1, dataNext, 0, buffer.length - subLen);
											buffer = dataNext;
											subLen = 0;
											if (buffer.length < 1) {
												flag1 = false;
											}
											Log.i("tagzhang", "数据移除后的buffer.length:" + buffer.length);
										} else {
											flag1 = false;
										}
									} else {
										flag1 = false;
									}
									Log.i("tagzhang", "flag1 = " + flag1);
								} while (flag1);
								pending = buffer;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A read or parse error is logged and the loop tries again, unless the socket
					// is closed, which ends the thread.
					if (socketTcp.isClosed()) {
						break;
					}
				}
			}
		}
	};

	//发送心跳
	private Thread _threadHeart = new Thread() {
		@Override
		public void run() {
			// Sends the keepalive, then sleeps ten seconds. An interrupt is only logged, so only
			// isSendHeart stops this loop.
			while (isSendHeart) {
				try {
					sendHeart();
					sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	//发送授权
	public void wVideoStart(String sn, String cid) {
		// Builds one packet: a 12-byte header with the authorisation tag and the big-endian length
		// of sn plus cid, then sn's first eight bytes, then all of cid from offset 20.
		// Precondition: sn must encode to eight bytes under the default charset.
		Log.i("tagzhang", "wVideoStart:" + "sn:" + sn + "cid:" + cid);
		byte[] strsn = sn.getBytes();
		int ilength = strsn.length;
		byte[] strcid = cid.getBytes();
		int cidlength = strcid.length;
		ilength += cidlength;
		byte[] bt = new byte[12 + ilength];
		bt[0] = 0x00;
		bt[1] = 0x00;
		bt[2] = 0x00;
		bt[3] = 0x00;
		bt[4] = 0x1c;
		bt[5] = 0x5e;
		bt[6] = (byte) 0xf7;
		bt[7] = (byte) 0xc6;
		// Length, high byte then low byte: an 8-byte sn and a 12-byte cid give 20, so bytes 8 and
		// 9 are 0x00,0x14 and the packet is 32 bytes long.
		bt[8] = (byte) ((ilength / 256) % 256);
		bt[9] = (byte) (ilength % 256);
		bt[10] = 0x00;
		bt[11] = 0x00;

		//sn
		bt[12] = strsn[0];
		// sn bytes are copied by fixed index into offsets 12 to 19.
		bt[13] = strsn[1];
		bt[14] = strsn[2];
		bt[15] = strsn[3];
		bt[16] = strsn[4];
		bt[17] = strsn[5];
		bt[18] = strsn[6];
		bt[19] = strsn[7];
		//cid
		for (int i = 0; i < cidlength; i++) {
			bt[i + 12 + 8] = strcid[i];
		}
		try {
			// Waits one second before writing. A failed write closes the shared output stream,
			// after which later sends on it also fail and are only logged.
			Thread.sleep(1000);
			outputStream.write(bt);
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	//获取图像信息
	public void getVideoInfo() {
		// Header-only packet (zero length) carrying the info tag; the reader recognises the
		// device's reply by that same tag.
		Log.i("tagzhang", "getVideoInfo");
		byte[] bt = new byte[12];
		bt[0] = 0x00;
		bt[1] = 0x00;
		bt[2] = 0x00;
		bt[3] = 0x00;
		bt[4] = 0x1d;
		bt[5] = 0x37;
		bt[6] = (byte) 0xf0;
		bt[7] = (byte) 0x67;
		bt[8] = 0x00;
		bt[9] = 0x00;
		bt[10] = 0x00;
		bt[11] = 0x00;
		try {
			outputStream.write(bt);
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}


	//发送心跳
	public void sendHeart() {
		// Header-only keepalive, written by the heartbeat thread every ten seconds once StartTCP
		// has connected.
		Log.i("tagzhang", "sendHeart()");
		byte[] bt = new byte[12];
		bt[0] = 0x00;
		bt[1] = 0x00;
		bt[2] = 0x00;
		bt[3] = 0x00;
		bt[4] = 0x32;
		bt[5] = (byte) 0xa8;
		bt[6] = (byte) 0xB0;
		bt[7] = (byte) 0x07;
		bt[8] = 0x00;
		bt[9] = 0x00;
		bt[10] = 0x00;
		bt[11] = 0x00;
		try {
			outputStream.write(bt);
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	//发送获取实时数据
	public void wGetVideoDatat() {
		// Header-only request for live data, sent by the reader only after a bitmap of the
		// reported size has been made.
		Log.i("tagzhang", "wGetVideoDatat:");
		byte[] bt = new byte[12];
		bt[0] = 0x00;
		bt[1] = 0x00;
		bt[2] = 0x00;
		bt[3] = 0x00;
		bt[4] = 0x2f;
		bt[5] = 0x07;
		bt[6] = (byte) 0x83;
		bt[7] = (byte) 0x92;
		bt[8] = 0x00;
		bt[9] = 0x00;
		bt[10] = 0x00;
		bt[11] = 0x00;
		try {
			outputStream.write(bt);
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	//绘制图像
	public static native void drawFrameAt(Bitmap pix, byte[] data, int width, int height);

	static {
		// Loads the native library that implements drawFrameAt. If it cannot be loaded, the class
		// fails to initialise.
		System.loadLibrary("video");
	}

	/**
	 * Copies the range from..to into a new array of length to - from, leaving zeros past the end
	 * of original. For example, 5 bytes with from 3 and to 6 give the last two bytes, then one
	 * zero. Throws IllegalArgumentException when to < from.
	 */
	public static byte[] copyOfRange(byte[] original, int from, int to) {
		int newLength = to - from;
		if (newLength < 0) {
			throw new IllegalArgumentException(from + ">" + to);
		}
		byte[] copy = new byte[newLength];
		System.arraycopy(original, from, copy, 0, Math.min(original.length - from, newLength));
		return copy;
	}

	/**
	 * Returns pending followed by data and empties pending, so the same leftover bytes are never
	 * added twice.
	 */
	private byte[] joinPending(byte[] data) {
		byte[] all = new byte[pending.length + data.length];
		System.arraycopy(pending, 0, all, 0, pending.length);
		System.arraycopy(data, 0, all, pending.length, data.length);
		pending = new byte[0];
		return all;
	}

	//终止判断变量
	private boolean flag1 = true;
	private boolean flag2 = true;


}
