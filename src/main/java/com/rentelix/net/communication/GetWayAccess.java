/*
 * Talks to a gateway over two transports: UDP multicast for discovery and one TCP socket for
 * framed commands and replies. StartUDP starts a listener that joins the group on port 30001 and
 * passes each datagram to GetFunctin.dealUdpJson, then sends the string from
 * SendFunction.Getgwinfo to the group on port 7831 five times. StartTCP connects, opens the
 * streams, starts the receive loop and a status poller. wTCPStart sends the handshake, and the
 * reply fills the static btTime, btThisIP and btGateIP that TCPSend copies into the header of
 * every frame it builds. Frames carry a 32-byte header with a big-endian body length at bytes
 * 24-27, and stopTCP clears the loop flags and closes the streams and socket.
 */
package com.rentelix.net.communication;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.garvatia.naturegas.util.Constant;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.net.receiveJson.GetFunctin;
import com.rentelix.net.sendJson.SendFunction;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GetWayAccess {
    private Context context;
    /**
     * Destination port for the discovery datagrams sent by UDPSend.
     */
    private static final int f_PORT = 7831;
    /**
     * Local port the multicast listener binds, where gateway replies are received.
     */
    private static final int r_PORT = 30001;
    static WifiManager.MulticastLock lock; // 广播锁

    private Thread udpThread;
    private Thread tcpThread;
    /**
     * Runs gasTCPSend every 30 seconds while isBooleanPaPa is true.
     */
    private Thread papaThread;
    /**
     * Resends one fixed command through TCPSend at the interval given by
     * Constant.SERVICE_SET_TIME.
     */
    private Thread statusThread;
    /**
     * A single worker thread, so frames from sendJson are written one at a time in submission
     * order and never interleave with each other.
     */
    private final ExecutorService sendQueue = Executors.newSingleThreadExecutor();

    // 多网关udp对应的socket
    private MulticastSocket dSocket;
    /**
     * Static, like the two streams below, so the connection is shared by every GetWayAccess
     * instance and stopTCP on any instance closes it.
     */
    private static Socket socketTcp = null; // 多网关tcp对应的socket
    private static OutputStream outputStream = null; // 网关端输出流
    private static InputStream in = null;
    private InetSocketAddress isa = null;

    /**
     * Receive buffer reused for every datagram; DatagramSocket.receive truncates a datagram longer
     * than 512 bytes to fit.
     */
    private byte[] msg = new byte[512];

    // 网关发现用的组播地址，可由设置 garvatia.discovery.group 改为其他地址
    static String strInetAddress = System.getProperty("garvatia.discovery.group", "239.243.218.188");

    /**
     * Loop conditions for the worker threads; clearing one ends its loop only when the loop next
     * checks it.
     */
    public static boolean isBooleanUDP = true;
    public static boolean isBooleanTCP = true;
    private static boolean isBooleanPaPa = true;
    public static boolean isBooleanStatus = true;

    private String sn;

    /**
     * Bytes 0-3 of the handshake reply, echoed at the start of each outgoing frame; they stay zero
     * until that reply is parsed.
     */
    private static byte[] btTime = new byte[4];
    /**
     * Bytes 16-23 of the handshake reply, written back at offsets 8-15 of outgoing frames.
     */
    private static byte[] btThisIP = new byte[8];
    /**
     * Bytes 32-39 of the handshake reply, written at offsets 16-23 by TCPSend only.
     */
    private static byte[] btGateIP = new byte[8]; // 网关ip

    /**
     * Empty array that replaces buffer once a handshake reply has been consumed.
     */
    byte[] clearbuffer = new byte[0];
    /**
     * flag2 keeps the do/while going that peels complete frames off one read.
     */
    private boolean flag1 = true, flag2 = true;
    /**
     * Bytes left from an earlier read (an incomplete header or body), put in front of the next
     * read so that frames split across TCP reads are joined again.
     */
    private byte[] dataSafe;

    /**
     * The context is used for the broadcasts and is passed on to GetFunctin.dealTcpJson.
     */
    public GetWayAccess(Context context) {
        this.context = context;
    }

    /**
     * Send waits 100 ms before its first datagram, which gives the listener thread time to bind
     * port 30001 before the gateway answers.
     */
    public void StartUDP() {
        isBooleanUDP = true;
        udpThread = new Thread(new GateWayUDPThread());
        udpThread.start();

        // 发送广播，获取网关地址和端口
        SendFunction sendFunction = new SendFunction();
        String send = sendFunction.Getgwinfo(); // 发送获取gateway端地址和端口
        sendUDPMsg(send);
    }

    /**
     * Returns at once; the five sends run on a new Send thread.
     */
    public void sendUDPMsg(String msg) {
        Send send = new Send(msg);
        send.start();
    }

    // 每隔100毫秒发送一次，共发送5次
    class Send extends Thread {
        String msg = null;

        Send(String msg) {
            this.msg = msg;
        }

        public void run() {
            for (int i = 0; i < 5; i++) {

                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                UDPSend(msg);
            }

        }
    }

    /**
     * 物理广播接口
     */
    public void UDPSend(String strMessage) {
        // Opens a new socket for each datagram and closes it in finally, so no socket is held
        // between the five repeats.
        DatagramSocket dSocket = null;
        try {
            dSocket = new DatagramSocket();
            dSocket.setBroadcast(true);
        } catch (SocketException e) {
            e.printStackTrace();
        }
        InetAddress local = null;
        try {
            local = InetAddress.getByName(strInetAddress);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] messageByte = strMessage.getBytes();
        int msg_length = messageByte.length;
        // Sent to the discovery group on f_PORT, while replies come back to the listener on
        // r_PORT.
        DatagramPacket p = new DatagramPacket(messageByte, msg_length, local,
                f_PORT);
        try {
            dSocket.send(p);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (dSocket != null) {
                dSocket.close();
            }
        }
    }

    /**
     * connect waits at most 10 000 ms and throws on refusal or timeout, and the exception passes
     * to the caller.
     */
    public void StartTCP(String strTCPIP, int iTCPPort, String sn) throws IOException {
        socketTcp = new Socket();
        isa = new InetSocketAddress(strTCPIP, iTCPPort);
        socketTcp.connect(isa, 10000);
        if (socketTcp.isConnected()) {
            System.out.println("StartTCP");
            // The flags are set before the threads start, so their loops do not end at once after
            // an earlier stopTCP.
            startTCP();
            // The streams are assigned before startThread because the receive loop starts reading
            // the static in straight away.
            outputStream = socketTcp.getOutputStream();
            in = socketTcp.getInputStream();

            // Reports the connection (1001) with the serial number as data.
            sendBroadcastActivity(1001, sn);
            startThread();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Body for the status poller, wrapped by TCPSend in a 32-byte header whose session
            // bytes stay zero unless a handshake reply has already been parsed.
            byte[] cmd = {0x33, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
            startStatusThread(cmd);
        } else {
            System.out.println("StartTCP:noConnected");
        }

    }

    /**
     * Returns the shared socket, which is null before the first StartTCP and stays closed after
     * stopTCP.
     */
    public Socket getSocket() {
        return socketTcp;
    }

    /**
     * Builds the receive thread only if none exists and starts it only from state NEW, so a second
     * call while it runs does nothing; stopTCP nulls tcpThread so that a later call builds a new
     * one.
     */
    private void startThread() {
        if (tcpThread == null) {
            tcpThread = new Thread() {
                @Override
                public void run() {
                    // When available() is 0 the buffer has length 0, read returns 0 at once, and
                    // the loop goes round again.
                    while (isBooleanTCP) {
                        try {
                            if (!socketTcp.isClosed()) {
                                @SuppressWarnings("resource")
                                byte[] buffer;
                                buffer = new byte[in.available()];
                                int iread = in.read(buffer);
                                if (iread > 0 && buffer.length > 0) {
                                    Log.i("tagnet", ConstantValue.isInnerOrOuter + "进来之前 buffer.length：" + buffer.length);
                                    if (dataSafe != null) { // 如果dataSafe不为空，把dataSafe的数据拼接到buffer前面，形成新的buffer
                                        byte[] newBuffer = new byte[dataSafe.length + buffer.length];
                                        System.arraycopy(dataSafe, 0, newBuffer, 0, dataSafe.length);
                                        System.arraycopy(buffer, 0, newBuffer, dataSafe.length, buffer.length);
                                        buffer = newBuffer;
                                        dataSafe = null; // 清空dataSafe
                                        Log.i("tagnet", "newBuffer.length:" + newBuffer.length);
                                    }
                                    // The three frame types are told apart only by bytes 4-7, so
                                    // fewer than 8 bytes cannot be classified yet; a read that
                                    // matches none of the three markers is dropped.
                                    if (buffer.length < 8) { // 包头不完整，先保存起来，等下次拼接
                                        dataSafe = buffer;
                                    } else if (buffer[4] == 0x4E && buffer[5] == 0x4F && buffer[6] == 0x4A
                                            && buffer[7] == 0x4B) { // 外网直连。网关和App之间握手指令返回
                                        Log.i("tagnet", "外网下发送的第一条命令后接受到网关的返回");

                                        // A reply shorter than 40 bytes throws
                                        // ArrayIndexOutOfBoundsException, which the generic catch
                                        // below logs, and that read is discarded.
                                        btTime[0] = buffer[0];
                                        btTime[1] = buffer[1];
                                        btTime[2] = buffer[2];
                                        btTime[3] = buffer[3];

                                        btThisIP[0] = buffer[16];
                                        btThisIP[1] = buffer[17];
                                        btThisIP[2] = buffer[18];
                                        btThisIP[3] = buffer[19];
                                        btThisIP[4] = buffer[20];
                                        btThisIP[5] = buffer[21];
                                        btThisIP[6] = buffer[22];
                                        btThisIP[7] = buffer[23];

                                        btGateIP[0] = buffer[32];
                                        btGateIP[1] = buffer[33];
                                        btGateIP[2] = buffer[34];
                                        btGateIP[3] = buffer[35];
                                        btGateIP[4] = buffer[36];
                                        btGateIP[5] = buffer[37];
                                        btGateIP[6] = buffer[38];
                                        btGateIP[7] = buffer[39];

                                        // Anything after the handshake reply in the same read is
                                        // discarded.
                                        buffer = clearbuffer;
                                    } else if (buffer[4] == (byte) 0xFF && buffer[5] == (byte) 0xED
                                            && buffer[6] == (byte) 0xCB
                                            && buffer[7] == (byte) 0xAD) { // 外网数据
                                        // Each pass takes one complete frame off the front of
                                        // buffer. continue in a do/while jumps to the condition,
                                        // so clearing flag2 before it is what ends the loop. Later
                                        // passes do not check bytes 4-7 again and take the next 32
                                        // bytes as a header as they stand.
                                        do {
                                            flag2 = true; // 每次进来，将flag2重置为true
                                            if (buffer.length < 32) { // 包头不完整，先保存起来，等下次拼接
                                                dataSafe = buffer;
                                                flag2 = false;
                                                continue;
                                            }
                                            // BigEndian ---高字节序
                                            int w1 = (int) buffer[24];
                                            int w2 = (int) buffer[25];
                                            int w3 = (int) buffer[26];
                                            int w4 = (int) buffer[27];
                                            if (w1 < 0)
                                                w1 += 256;
                                            if (w2 < 0)
                                                w2 += 256;
                                            if (w3 < 0)
                                                w3 += 256;
                                            if (w4 < 0)
                                                w4 += 256;
                                            // A first byte of 128 or more overflows int to a
                                            // negative value, which the next check catches.
                                            int ilength = w1 * 256 * 256 * 256 + w2 * 256 * 256 + w3 * 256 + w4;
                                            Log.i("tagnet", "ilength:" + ilength);
                                            // This discards all that is left of the read, not just
                                            // the one frame.
                                            if (ilength < 0) { // 长度字段无效，丢弃本次数据
                                                Log.i("tagnet", "invalid ilength:" + ilength);
                                                dataSafe = null;
                                                flag2 = false;
                                            } else if ((long) ilength + 32 <= buffer.length) { // 如果长度符合要求，则截取一段数据，否则放到dataSafe里，放到前面等待下次拼接
                                                byte[] buffer2 = new byte[ilength];
                                                System.arraycopy(buffer, 32, buffer2, 0, ilength);
                                                // Decoded with the platform default charset.
                                                String msg = new String(buffer2);
                                                // Each body is broadcast with flag 1002 before any
                                                // JSON handling.
                                                sendBroadcastActivity(1002, msg.toString()); // socket返回
                                                if (msg.startsWith("{")) { // 网关返回的JSON交给GetFunctin处理
                                                    new GetFunctin().dealTcpJson(msg, context);
                                                }
                                                // Logs in slices of at most 2000 characters, (length
                                                // + 2000) / 2000 of them; a 4500-character body
                                                // gives 3 slices: 0-1999, 2000-3999 and 4000 to the
                                                // end.
                                                for (int i = 0; i < (msg.length() + 2000) / 2000; i++) {
                                                    if (i != (msg.length() + 2000) / 2000 - 1) {
                                                        Log.i("tagnet", "outer:" + msg.substring(i * 2000, (i + 1) * 2000));
                                                    } else {
                                                        Log.i("tagnet", "outer:" + msg.substring(i * 2000));
                                                    }
                                                }
                                                // The bytes after this frame become the input for
                                                // the next pass.
                                                byte[] dataNext = new byte[(buffer.length - (ilength + 32))];
                                                System.arraycopy(buffer, ilength + 32, dataNext, 0,
                                                        buffer.length - (ilength + 32));
                                                buffer = dataNext;
                                                Log.i("tagnet", "移除之后---buffer.length：" + buffer.length);
                                                if (buffer.length < 1) { // 数据已全部处理完，结束循环
                                                    flag2 = false;
                                                }
                                            } else {
                                                dataSafe = buffer; // 一个命令的数据长度不够（分2次返回），先保存起来，等数据全了再拼凑完整命令
                                                Log.i("tagnet", "dataSafe.length:" + dataSafe.length);
                                                flag2 = false;
                                            }
                                        } while (flag2);
                                    } else if (buffer[4] == (byte) 0xDA && buffer[5] == (byte) 0xDB
                                            && buffer[6] == (byte) 0xDD
                                            && buffer[7] == (byte) 0xDE) { // 外网情况下断线
                                        // Reports a disconnect with flag -1 but leaves the socket
                                        // open and the loop running.
                                        Log.i("tagnet", "外网情况下断线。。。。。。");

                                        System.out.println("断线........");
                                        sendBroadcastActivity(-1, ""); // socket返回
                                    }
                                }
                            } else {
                                // A closed socket is reported with -1 once, and the loop ends
                                // because isBooleanTCP is cleared.
                                sendBroadcastActivity(-1, ""); // socket返回
                                Log.i("tagnet", "socketTcp.isClosed()");
                                isBooleanTCP = false;
                            }
                        } catch (SocketException e) {
                            // Closing the socket here makes the next pass take the isClosed
                            // branch, which broadcasts -1 and ends the loop.
                            try {
                                socketTcp.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            e.printStackTrace();
                        } catch (Exception e1) {
                            // Other exceptions, such as an index out of range on a short frame,
                            // are logged and the loop goes on.
                            e1.printStackTrace();
                        }
                    }
                }
            };
        }
        if (tcpThread.getState() == Thread.State.NEW) {
            tcpThread.start();
        }
    }

    /**
     * Like startThread, builds the thread once and starts it only from NEW. An interrupt during
     * the sleep is caught, so the loop ends only when isBooleanPaPa is false.
     */
    public void startPapa() {
        isBooleanPaPa = true;
        if (papaThread == null) {
            papaThread = new Thread() {
                @Override
                public void run() {
                    while (isBooleanPaPa) {
                        try {
                            // gasTCPSend writes a bare 32-byte header with no body and with its
                            // own marker bytes.
                            gasTCPSend();
                            Thread.sleep(30000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }
        if (papaThread.getState() == Thread.State.NEW) {
            papaThread.start();
        }
    }

    /**
     * The cmd array is captured when the thread is first built; later calls made while the thread
     * field is set ignore their argument.
     */
    public void startStatusThread(final byte[] cmd) {
        if (statusThread == null) {
            statusThread = new Thread() {
                @Override
                public void run() {
                    while (isBooleanStatus) {
                        try {
                            TCPSend(cmd);
                            // The value is parsed on every pass as milliseconds. A non-numeric
                            // value throws NumberFormatException, which this catch does not
                            // handle, and the thread ends.
                            Thread.sleep(Integer.parseInt(Constant.SERVICE_SET_TIME));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }
        if (statusThread.getState() == Thread.State.NEW) {
            statusThread.start();
        }
    }

    // 打开TCP接收和状态轮询的开关
    public void startTCP() {
        isBooleanTCP = true;
        isBooleanStatus = true;
    }

    /**
     * Clears every loop flag but interrupts only papaThread, so the receive and status threads
     * stop after their current pass. Nulling the thread fields lets the start methods build new
     * threads later, even while the old ones are still finishing. The streams and socket are
     * closed in the try and again in finally, and closing a socket that is already closed has no
     * effect.
     */
    public void stopTCP() {

        isBooleanTCP = false;
        isBooleanStatus = false;
        isBooleanPaPa = false;
        if (papaThread != null) {
            papaThread.interrupt();
        }
        tcpThread = null;
        statusThread = null;
        papaThread = null;
        try {
            if (in != null) {
                Log.i("tagnet", "in.close()");
                in.close();
            }
            if (outputStream != null) {
                Log.i("tagnet", "outputStream.close()");
                outputStream.close();
            }
            if (socketTcp != null) {
                Log.i("tagnet", "socketTcp.close()");
                socketTcp.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                Log.i("tagnet", "in.close()");
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                Log.i("tagnet", "outputStream.close()");
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (socketTcp != null) {
                Log.i("tagnet", "socketTcp.close()");
                try {
                    socketTcp.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closing dSocket makes the blocked receive throw, which ends the listener through its
     * IOException catch; clearing the flag alone does not wake a thread that is waiting in
     * receive.
     */
    public void stopUDP() {
        if (dSocket != null) {
            dSocket.close();
        }
        isBooleanUDP = false;
    }


    /**
     * 向界面发送广播
     * sflag:
     * -1:表示网关断线
     * 1001:表示外网和网关TCP连接成功
     * 1002:表示收到网关返回的数据
     */
    public void sendBroadcastActivity(int sflag, String sBroadCastdate) {
        // Receivers must filter on the ConstantValue.sBroadCastflag action. The flag and the data
        // travel as extras under the ConstantValue keys, and this is called from the worker
        // threads as well as from the caller's thread.
        Intent intent = new Intent();
        intent.putExtra(ConstantValue.sflag, sflag);
        intent.putExtra(ConstantValue.sBroadCastdate, sBroadCastdate);
        intent.setAction(ConstantValue.sBroadCastflag);
        context.sendBroadcast(intent);
    }

    /**
     * Uses btTime and btThisIP from the handshake, and its bytes 16-31 are zero, so the length
     * field gives no body. A failed write closes the output stream, which also closes the socket,
     * so a running receive loop then reports -1.
     */
    public void gasTCPSend() {
        byte[] bt = {btTime[0], btTime[1], btTime[2], btTime[3], 0x42, 0x4B, 0x4E, 0x4D,
                btThisIP[0], btThisIP[1], btThisIP[2], btThisIP[3], btThisIP[4], btThisIP[5], // btThisIP
                btThisIP[6], btThisIP[7], 0x00, 0x00, 0x00, 0x00, // 0x00000000
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, // 0x000000000000
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00 // 0x000000000000
        };
        try {
            outputStream.write(bt);
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Puts a 32-byte header in front of bs: session bytes at 0-3, marker FF ED CB AD at 4-7,
     * btThisIP, btGateIP, the body length high byte first at 24-27, and four zero bytes. A
     * 300-byte body gives the length bytes 00 00 01 2C. The receive loop parses this same layout.
     */
    public void TCPSend(byte[] bs) {
        int ilength = bs.length;
        byte[] bt = {btTime[0], btTime[1], btTime[2], btTime[3], (byte) 0xFF, (byte) 0xED, (byte) 0xCB, (byte) 0xAD,
                btThisIP[0], btThisIP[1], btThisIP[2], btThisIP[3], btThisIP[4], btThisIP[5],
                btThisIP[6], btThisIP[7], btGateIP[0], btGateIP[1], btGateIP[2], btGateIP[3],
                btGateIP[4], btGateIP[5], btGateIP[6], btGateIP[7],
                (byte) ((ilength / 256) / 256 / 256), (byte) ((ilength / 256) / 256 % 256),
                (byte) ((ilength / 256) % 256), (byte) (ilength % 256), 0x00, 0x00, 0x00, 0x00};

        // Header and body go into one array so that a single write sends the whole frame.
        byte[] zong = new byte[bt.length + ilength];
        System.arraycopy(bt, 0, zong, 0, bt.length); // 将前缀数据拷贝过来
        System.arraycopy(bs, 0, zong, bt.length, ilength); // 将后部分传递过来的数据拷贝过来

        try {
            outputStream.write(zong);
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    // 发送一条JSON命令（在子线程发送）
    public void sendJson(final String json) { // 按发送顺序逐条发出
        sendQueue.execute(new Runnable() {
            public void run() {
                // getBytes uses the platform default charset, so the length field counts encoded
                // bytes, not characters.
                TCPSend(json.getBytes());
            }
        });
    }

    /**
     * Sends the handshake: marker 4E 4F 4A 4B at bytes 4-7, the length at 24-27, then the first 16
     * characters of sn, each cast to one byte. If sn has fewer than 16 characters, building the
     * array throws before the try and the exception reaches the caller; characters past the 16th
     * are ignored.
     */
    public void wTCPStart(String sn) { // 握手发送接口
        this.sn = sn;
        byte[] bt = {0x00, 0x00, 0x00, 0x00, 0x4E, 0x4F, 0x4A, 0x4B,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x10, 0x00, 0x00, 0x00, 0x00, // 数据长度16
                (byte) sn.toCharArray()[0], (byte) sn.toCharArray()[1], (byte) sn.toCharArray()[2],
                (byte) sn.toCharArray()[3], (byte) sn.toCharArray()[4], (byte) sn.toCharArray()[5],
                (byte) sn.toCharArray()[6], (byte) sn.toCharArray()[7], (byte) sn.toCharArray()[8],
                (byte) sn.toCharArray()[9], (byte) sn.toCharArray()[10], // sn
                (byte) sn.toCharArray()[11], (byte) sn.toCharArray()[12], (byte) sn.toCharArray()[13],
                (byte) sn.toCharArray()[14], (byte) sn.toCharArray()[15]};
        try {
            Log.i("tagnet", "sn:" + sn);
            outputStream.write(bt);
            outputStream.flush();
            Log.i("tagnet", "sn:" + sn);
        } catch (Exception e) {
            // Closing the output stream after a failed write also closes the socket.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }

    }

    // 加入组播组，接收网关的UDP回复并交给GetFunctin处理
    private class GateWayUDPThread implements Runnable {

        /**
         * Runs until stopUDP closes the socket; setLoopbackMode(true) asks for multicast loopback
         * to be turned off.
         */
        public void run() {
            try {
                dSocket = new MulticastSocket(r_PORT);
                dSocket.setLoopbackMode(true);

                InetAddress group = InetAddress.getByName(strInetAddress);
                // The group is joined only if strInetAddress is a multicast address; either way
                // the socket still receives datagrams sent directly to r_PORT.
                if (group.isMulticastAddress()) {
                    dSocket.joinGroup(group); // 加入到此组播ip
                }

                int nRecvBuf = 65532;
                dSocket.setReceiveBufferSize(nRecvBuf);

                while (isBooleanUDP) {
                    // 准备接受数据的数据包
                    DatagramPacket dPacket = new DatagramPacket(msg,
                            msg.length);
                    // Blocks until a datagram arrives, so isBooleanUDP is checked only between
                    // datagrams.
                    dSocket.receive(dPacket);
                    // 将收到的数据存到result中
                    String result = new String(dPacket.getData(),
                            dPacket.getOffset(), dPacket.getLength());
                    Log.i("tagnet", result);


                    GetFunctin getFunctin=new GetFunctin();
                    getFunctin.dealUdpJson(result);

                }// end while

            } catch (IOException e) {
                e.printStackTrace();
            }
        }// end run
    }
}
