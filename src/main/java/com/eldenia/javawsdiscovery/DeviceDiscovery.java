package com.eldenia.javawsdiscovery;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.MalformedURLException;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Random;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

public class DeviceDiscovery {

    public static int WS_DISCOVERY_PORT	= 3702;
    public static int WS_DISCOVERY_ANSWER_PORT	= 3703;
    public static String WS_DISCOVERY_ADDRESS_IPv4 = "239.255.255.250";
    public static String WS_DISCOVERY_ADDRESS_IPv6_2 = "FF7E:230::1234";
    public static int WS_DISCOVERY_TIMEOUT  = 4000;
    public static String WS_DISCOVERY_HELLO_MESSAGE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:chan=\"http://schemas.microsoft.com/ws/2005/02/duplex\" xmlns:wsa5=\"http://www.w3.org/2005/08/addressing\" xmlns:wsdd=\"http://docs.oasis-open.org/ws-dd/ns/discovery/2009/01\"><SOAP-ENV:Header><wsa5:MessageID>urn:uuid:5624d1d1-e555-46d5-8000-002900004823</wsa5:MessageID><wsa5:To SOAP-ENV:mustUnderstand=\"1\">urn:docs-oasis-open-org:ws-dd:ns:discovery:2009:01</wsa5:To><wsa5:Action SOAP-ENV:mustUnderstand=\"1\">http://docs.oasis-open.org/ws-dd/ns/discovery/2009/01/Hello</wsa5:Action><wsdd:AppSequence MessageNumber=\"1\" InstanceId=\"0\"></wsdd:AppSequence></SOAP-ENV:Header><SOAP-ENV:Body><wsdd:Hello xmlns:_0=\"urn\"><wsa5:EndpointReference><wsa5:Address>SharedStorage</wsa5:Address></wsa5:EndpointReference><wsdd:Types>_0:SharedStorage</wsdd:Types><wsdd:XAddrs>http://172.17.0.47:8080</wsdd:XAddrs><wsdd:MetadataVersion>1</wsdd:MetadataVersion></wsdd:Hello></SOAP-ENV:Body></SOAP-ENV:Envelope>\n";
    public static String WS_DISCOVERY_BYE_MESSAGE = "<s:Envelope xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\" xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\" xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" > <s:Header> <a:Action>http://schemas.xmlsoap.org/ws/2005/04/discovery/Bye</a:Action><a:MessageID>uuid:337497fa-3b10-43a5-95c2-186461d72c9e</a:MessageID><a:To>urn:schemas-xmlsoap-org:ws:2005:04:discovery</a:To><d:AppSequence InstanceId=\"1077004800\" MessageNumber=\"4\" /></s:Header><s:Body><d:Bye><a:EndpointReference><a:Address>uuid:98190dc2-0890-4ef8-ac9a-5940995e6119</a:Address></a:EndpointReference></d:Bye></s:Body></s:Envelope>";
    public static String WS_DISCOVERY_PROBE_MATCH_JUSTINLINK_MESSAGE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:chan=\"http://schemas.microsoft.com/ws/2005/02/duplex\" xmlns:wsa5=\"http://www.w3.org/2005/08/addressing\" xmlns:wsdd=\"http://docs.oasis-open.org/ws-dd/ns/discovery/2009/01\"><SOAP-ENV:Header><wsa5:MessageID>urn:uuid:5625f64c-6ab1-421a-8000-6e5d00001ad4</wsa5:MessageID><wsa5:RelatesTo>urn:uuid:5625f64c-e555-46d5-8000-002900004823</wsa5:RelatesTo><wsa5:To SOAP-ENV:mustUnderstand=\"1\">http://www.w3.org/2005/08/addressing/anonymous</wsa5:To><wsa5:Action SOAP-ENV:mustUnderstand=\"1\">http://docs.oasis-open.org/ws-dd/ns/discovery/2009/01/ProbeMatches</wsa5:Action><wsdd:AppSequence MessageNumber=\"26\" InstanceId=\"0\"></wsdd:AppSequence></SOAP-ENV:Header><SOAP-ENV:Body><wsdd:ProbeMatches><wsdd:ProbeMatch xmlns:_0=\"urn\"><wsa5:EndpointReference><wsa5:Address>JustinLink</wsa5:Address></wsa5:EndpointReference><wsdd:Types>_0:JustinLink</wsdd:Types><wsdd:XAddrs>http://172.22.0.160:8080</wsdd:XAddrs><wsdd:MetadataVersion>1</wsdd:MetadataVersion></wsdd:ProbeMatch></wsdd:ProbeMatches><javad:JMT>Android</javad:JMT></SOAP-ENV:Body></SOAP-ENV:Envelope>\n";
    public static String WS_DISCOVERY_PROBE_MESSAGE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:chan=\"http://schemas.microsoft.com/ws/2005/02/duplex\" xmlns:wsa5=\"http://www.w3.org/2005/08/addressing\" xmlns:wsdd=\"http://docs.oasis-open.org/ws-dd/ns/discovery/2009/01\"><SOAP-ENV:Header><wsa5:MessageID>urn:uuid:57838add-e555-46d5-8000-002900004823</wsa5:MessageID><wsa5:ReplyTo SOAP-ENV:mustUnderstand=\"1\"><wsa5:Address>soap.udp://172.22.0.118:3703</wsa5:Address></wsa5:ReplyTo><wsa5:To SOAP-ENV:mustUnderstand=\"1\">urn:docs-oasis-open-org:ws-dd:ns:discovery:2009:01</wsa5:To><wsa5:Action SOAP-ENV:mustUnderstand=\"1\">http://docs.oasis-open.org/ws-dd/ns/discovery/2009/01/Probe</wsa5:Action></SOAP-ENV:Header><SOAP-ENV:Body><wsdd:Probe xmlns:_0=\"urn\"><wsdd:Types>_0:JavadMobileTools</wsdd:Types></wsdd:Probe></SOAP-ENV:Body></SOAP-ENV:Envelope>\n";

    public static final Random random = new SecureRandom();
    public static boolean _isRun = false;
    public static volatile boolean _isCanceled = false;

    public static Collection<URL> discoverWsDevicesAsUrls(final DeviceDiscoveryListener listener) {
        return discoverWsDevicesAsUrls(listener, "", "");
    }

    public static Collection<URL> discoverWsDevicesAsUrls(final DeviceDiscoveryListener listener, String regex_protocol, String regex_path) {
        Collection<URL> urls = new TreeSet<URL>(new Comparator<URL>() {
            @Override
            public int compare(URL o1, URL o2) {
                return o1.toString().compareTo(o2.toString());
            }
        });
        Collection<String> strings = discoverWsDevices(listener);
        for (String t : strings) {
            try {
                URL u = new URL(t);
                boolean good = true;
                if (regex_protocol.length()>0) {
                    String protocol = u.getProtocol();
                    Boolean b = protocol.matches(regex_protocol);
                    good = good && b;
                }
                if (regex_path.length()>0) {
                    String path = u.getPath();
                    Boolean b = path.matches(regex_path);
                    good = good && b;
                }
                if (good)
                    urls.add(u);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return urls;
    }

    /**
    * Sends a probe on every network interface and collects the advertised web services addresses
    * @param devicesListener a listerner to notify about found devices
    * @return a collection of web services addresses
    */
    public static Collection<String> discoverWsDevices(final DeviceDiscoveryListener devicesListener) {
        /* IP-Адреса всех устройств, обьявивших о себе после отправки пробы */
        final Collection<String> advertisedDeviceIPs = new ConcurrentSkipListSet<String>();
        final CountDownLatch serverStarted = new CountDownLatch(1);
        final CountDownLatch serverFinished = new CountDownLatch(1);
        Collection<InetAddress> allAddresses_IPv4 = new ArrayList<InetAddress>();

        try {
            Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
            if (nets != null) {
                while (nets.hasMoreElements()) {
                    NetworkInterface netint = nets.nextElement();
                    if (!netint.isLoopback()) {
                        for (InterfaceAddress ifs : netint.getInterfaceAddresses()) {
                            allAddresses_IPv4.add(ifs.getAddress());
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }

        ExecutorService es = Executors.newCachedThreadPool();
        for (final InetAddress va : allAddresses_IPv4) {
            es.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        String s = UUID.randomUUID().toString();
                        final String localBoundIP_IPv4 = (va instanceof Inet4Address) ? va.getHostAddress() : "[" + va.getHostAddress() + "]";
                        final int localBoundPort_IPv4 = random.nextInt(20000)+41000;

                        String probeStr = WS_DISCOVERY_PROBE_MESSAGE.replaceAll("<wsa5:MessageID>urn:uuid:.*</wsa5:MessageID>", "<wsa5:MessageID>urn:uuid:"+s+"</wsa5:MessageID>");
                        probeStr = probeStr.replaceAll("<wsa5:Address>.*</wsa5:Address>", "<wsa5:Address>soap.udp://" + localBoundIP_IPv4 + ":"+localBoundPort_IPv4+"</wsa5:Address>");
                        final DatagramSocket udpSocket = new DatagramSocket(localBoundPort_IPv4, va);

                        Thread t = new Thread() {
                            @Override
                            public void run() {
                                DatagramSocket socket = udpSocket;
                                try {
                                    serverStarted.countDown();

                                    socket.setSoTimeout(WS_DISCOVERY_TIMEOUT);
                                    long start = System.currentTimeMillis();
                                    fullloop:
                                    while (true) {
                                        String buffer = "";
                                        while (System.currentTimeMillis()-start<WS_DISCOVERY_TIMEOUT) {
                                            DatagramPacket d = new DatagramPacket(new byte[0x1000], 0x1000);
                                            socket.receive(d); // blocks till receive the packet
                                            buffer = buffer + new String(Arrays.copyOf(d.getData(), d.getLength()));
                                            if (buffer.indexOf("<javad:JMT>")!=-1) {
                                                if (buffer.indexOf("<wsdd:ProbeMatch ")!=-1) {
                                                    Collection<String> urls = parseSoapResponseForUrls(buffer, "wsdd:XAddrs");
                                                    for (String url : urls) {
                                                        if (url.indexOf(":")!=-1) {
                                                            String ip = getHost(url);
                                                            if (ip.equals(localBoundIP_IPv4))
                                                                continue;

                                                            boolean contains_ip=false;
                                                            for (String e : advertisedDeviceIPs) {
                                                                if (getHost(e).equals(ip)) {
                                                                    contains_ip = true;
                                                                    break;
                                                                }
                                                            }

                                                            if (contains_ip)
                                                                continue;

                                                            advertisedDeviceIPs.add(url);
                                                            if (devicesListener!=null)
                                                                devicesListener.deviceIPFound(url);
                                                        }
                                                    }
                                                }
                                            }
                                            // a complete envelope was received, start collecting the next one
                                            if (buffer.indexOf("</SOAP-ENV:Envelope>") != -1) {
                                                continue fullloop;
                                            }
                                        }
                                        return;
                                    }
                                } catch (SocketTimeoutException e) {
                                    // no more packets
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    serverFinished.countDown();
                                    socket.close();
                                }
                            }
                        };
                        t.start();
                        try {
                            serverStarted.await(1000, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // send discover packet
                        if (va instanceof Inet4Address) {
                            udpSocket.send(new DatagramPacket(probeStr.getBytes(), probeStr.length(), InetAddress.getByName(WS_DISCOVERY_ADDRESS_IPv4), WS_DISCOVERY_PORT));
                        } else {
                            udpSocket.send(new DatagramPacket(probeStr.getBytes(), probeStr.length(), InetAddress.getByName(WS_DISCOVERY_ADDRESS_IPv6_2), WS_DISCOVERY_PORT));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        serverFinished.await(WS_DISCOVERY_TIMEOUT, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        try {
            es.shutdown();
            es.awaitTermination(WS_DISCOVERY_TIMEOUT+2000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            es.shutdownNow();
            Thread.currentThread().interrupt();
        }

        return advertisedDeviceIPs;
    }

    public static String getHost(String url) {
        int start = url.indexOf("//");
        if (start!=-1)
            url=url.substring(start+2);
        int end = url.indexOf(":");
        if (end!=-1)
            url=url.substring(0, end);
        return url;
    }

    public static Collection<String> parseSoapResponseForUrls(String datastr, String tagName) throws IOException {
        Collection<String> urls = new ArrayList<String>();
        for (int i=0; i<datastr.length();) {
            String t1 = "<"+tagName+">";
            String t2 = "</"+tagName+">";
            int start = datastr.indexOf(t1, i);
            if (start==-1)
                break;
            int end = datastr.indexOf(t2, start);
            if (end==-1)
                break;
            String val = datastr.substring(start+t1.length(), end);
            i=end+t2.length();
            for (String s : val.split("\\ "))
                urls.add(s);
        }

        return urls;
    }

    public static String parseSoapResponseForUuid(byte[] data) throws IOException {
        String datastr = new String(data);
        int st = datastr.indexOf("<wsa5:MessageID>urn:uuid:", 0);
        if (st==-1) return "";
        int end = datastr.indexOf("</wsa5:MessageID>", st);
        if (end==-1) return "";
        st=st+25;
        return datastr.substring(st, end);
    }

    public static String parseSoapResponseAction(byte[] data) throws IOException {
        String datastr = new String(data);
        int st = datastr.indexOf("<wsa5:Action", 0);
        if (st==-1) return "";
        int end = datastr.indexOf("</wsa5:Action>", st);
        if (end==-1) return "";
        st=st+12;
        return datastr.substring(st, end);
    }

    /**
     * Announces this host, answers incoming probes with probe matches until cancelled,
     * then says goodbye.
     */
    public static void exchange() {
        MulticastSocket socket = null;
        InetAddress address_ipv4 = null;
        InetAddress address_ipv6 = null;
        _isRun = true;
        _isCanceled = false;
        sendHello();
        try {
            socket = new MulticastSocket(WS_DISCOVERY_PORT);  // must bind receive side
            /**
             * Join the multicast group.
             * Note: The address must be an address between 224.0.0.0 and
             * 239.255.255.255
             * */
            address_ipv4 = InetAddress.getByName(WS_DISCOVERY_ADDRESS_IPv4);
            address_ipv6 = InetAddress.getByName(WS_DISCOVERY_ADDRESS_IPv6_2);
            socket.joinGroup(address_ipv4);
            socket.setSoTimeout(1000);
            while (!_isCanceled) {
                try {
                    byte[] buf = new byte[1000];
                    // blocks until a packet is received
                    Arrays.fill(buf, (byte) 0);
                    DatagramPacket msgPacket = new DatagramPacket(buf, buf.length);
                    socket.receive(msgPacket);
                    Log.d("WWDS", "Received : " +msgPacket.getAddress()+ ", " + new String(msgPacket.getData()));
                    String msg = new String(msgPacket.getData());
                    if (_isCanceled) break;
                    if (msg.length()>0 && msg.charAt(0)!='\u0000') {
                        String uuid = parseSoapResponseForUuid(buf);
                        String action = parseSoapResponseAction(buf);
                        if (action.endsWith("Probe")) {
                            for (String url : parseSoapResponseForUrls(msg, "wsa5:Address")) {
                                /* Если в сообщении указан похожий на действительный URL, то отправляем подтверждение на получение пробы */
                                if (url.indexOf(":")!=-1 && isSenderAddress(url, msgPacket.getAddress())) {
                                    sendProbeMatch(url, uuid);
                                }
                            }
                        }
                    }
                } catch (java.net.SocketTimeoutException ex) {
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (socket!=null) {
                if (address_ipv4 != null) {
                    try {
                        socket.leaveGroup(address_ipv4);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (address_ipv6 != null) {
                    try {
                        socket.leaveGroup(address_ipv6);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(socket.isConnected()) {
                    socket.disconnect();
                }
                if (socket!=null && socket.isClosed()==false) {
                    socket.close();
                }
            }
        }
        sendBye();
        _isRun=false;
    }

    private static boolean isSenderAddress(String replyUrl, InetAddress sender) {
        if (sender == null)
            return false;
        try {
            String host = new URL(replyUrl.replace("soap.udp://", "http://")).getHost();
            for (InetAddress a : InetAddress.getAllByName(host)) {
                if (a.equals(sender))
                    return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Collection<InetAddress> collectAddresses() {
        final Collection<String> advertisedDeviceIPs = new ConcurrentSkipListSet<String>();
        Collection<InetAddress> allAddresses_IPv4 = new ArrayList<InetAddress>();

        try {
            Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
            if (nets != null) {
                while (nets.hasMoreElements()) {
                    NetworkInterface netint = nets.nextElement();
                    if (!netint.isLoopback()) {
                        for (InterfaceAddress ifs : netint.getInterfaceAddresses()) {
                            allAddresses_IPv4.add(ifs.getAddress());
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }

        return allAddresses_IPv4;
    }

    public static void sendHello() {
        /**
         * Send a Hello xml message
         */
        for (InetAddress va : collectAddresses()) {
            try {
                final String s = UUID.randomUUID().toString();
                final String localBoundIP_IPv4 = getLocalHostLANAddress().getHostAddress();
                String probeStr = WS_DISCOVERY_HELLO_MESSAGE.replaceAll("<wsa5:MessageID>urn:uuid:.*</wsa5:MessageID>", "<wsa5:MessageID>urn:uuid:"+s+"</wsa5:MessageID>");
                probeStr = probeStr.replaceAll("<wsdd:XAddrs>.*</wsdd:XAddrs>", "<wsdd:XAddrs>http://" + localBoundIP_IPv4 + "</wsdd:XAddrs>");
                final int localBoundPort_IPv4 = random.nextInt(20000)+40000;
                DatagramSocket udpSocket = new DatagramSocket(localBoundPort_IPv4, va);
                try {
                    if (va instanceof Inet4Address) {
                        udpSocket.send(new DatagramPacket(probeStr.getBytes(), probeStr.length(), InetAddress.getByName(WS_DISCOVERY_ADDRESS_IPv4), WS_DISCOVERY_PORT));
                    } else {
                        udpSocket.send(new DatagramPacket(probeStr.getBytes(), probeStr.length(), InetAddress.getByName(WS_DISCOVERY_ADDRESS_IPv6_2), WS_DISCOVERY_PORT));
                    }
                } finally {
                    udpSocket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void sendBye() {
        /**
         * Send a Bye xml message
         */
        for (InetAddress va : collectAddresses()) {
            try {
                final String s = UUID.randomUUID().toString();
                final String localBoundIP_IPv4 = getLocalHostLANAddress().getHostAddress();
                String probeStr = WS_DISCOVERY_BYE_MESSAGE.replaceAll("<a:MessageID>uuid:.*</a:MessageID>", "<a:MessageID>uuid:"+s+"</a:MessageID>");
                final int localBoundPort_IPv4 = random.nextInt(20000)+40000;
                DatagramSocket udpSocket = new DatagramSocket(localBoundPort_IPv4, va);
                try {
                    if (va instanceof Inet4Address) {
                        udpSocket.send(new DatagramPacket(probeStr.getBytes(), probeStr.length(), InetAddress.getByName(WS_DISCOVERY_ADDRESS_IPv4), WS_DISCOVERY_PORT));
                    } else {
                        udpSocket.send(new DatagramPacket(probeStr.getBytes(), probeStr.length(), InetAddress.getByName(WS_DISCOVERY_ADDRESS_IPv6_2), WS_DISCOVERY_PORT));
                    }
                } finally {
                    udpSocket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void sendProbe() {
        /**
         * Send a Probe xml message
         */
        for (InetAddress va : collectAddresses()) {
            try {
                final String s = UUID.randomUUID().toString();
                final String localBoundIP_IPv4 = (va instanceof Inet4Address) ? va.getHostAddress() : "[" + va.getHostAddress() + "]";
                String probeStr = WS_DISCOVERY_PROBE_MESSAGE.replaceAll("<wsa5:MessageID>urn:uuid:.*</wsa5:MessageID>", "<wsa5:MessageID>urn:uuid:"+s+"</wsa5:MessageID>");
                probeStr = probeStr.replaceAll("<wsa5:Address>.*</wsa5:Address>", "<wsa5:Address>soap.udp://" + localBoundIP_IPv4 + ":"+WS_DISCOVERY_ANSWER_PORT+"</wsa5:Address>");
                final int localBoundPort_IPv4 = random.nextInt(20000)+40000;
                DatagramSocket udpSocket = new DatagramSocket(localBoundPort_IPv4, va);
                try {
                    if (va instanceof Inet4Address) {
                        udpSocket.send(new DatagramPacket(probeStr.getBytes(), probeStr.length(), InetAddress.getByName(WS_DISCOVERY_ADDRESS_IPv4), WS_DISCOVERY_PORT));
                    } else {
                        udpSocket.send(new DatagramPacket(probeStr.getBytes(), probeStr.length(), InetAddress.getByName(WS_DISCOVERY_ADDRESS_IPv6_2), WS_DISCOVERY_PORT));
                    }
                } finally {
                    udpSocket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean sendProbeMatch(String wsAdvertisedURL, String probeuuid) {
        InetAddress localhost = null;
        try {
            localhost = getLocalHostLANAddress();
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
            return false;
        }
        final String s = UUID.randomUUID().toString();
        String probeMatchStr = WS_DISCOVERY_PROBE_MATCH_JUSTINLINK_MESSAGE.replaceAll("<wsa5:MessageID>urn:uuid:.*</wsa5:MessageID>", "<wsa5:MessageID>urn:uuid:"+s+"</wsa5:MessageID>");
        probeMatchStr = probeMatchStr.replaceAll("<wsdd:XAddrs>.*</wsdd:XAddrs>", "<wsdd:XAddrs>http:/" + localhost + ":8080"+"</wsdd:XAddrs>");
        probeMatchStr = probeMatchStr.replaceAll("<wsa5:RelatesTo>urn:uuid:.*</wsa5:RelatesTo>", Matcher.quoteReplacement("<wsa5:RelatesTo>urn:uuid:"+probeuuid+"</wsa5:RelatesTo>"));
        URL url = null;
        try {
            url = new URL(wsAdvertisedURL.replace("soap.udp://", "http://"));
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            return false;
        }
        InetAddress targetAddress = null;
        try {
            targetAddress = InetAddress.getByName(url.getHost());
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        }
        int port = url.getPort();
        DatagramSocket udpSocket = null;
        try {
            udpSocket = new DatagramSocket();
            udpSocket.send(new DatagramPacket(probeMatchStr.getBytes(), probeMatchStr.length(), targetAddress, port));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (udpSocket!=null) {
            udpSocket.close();
        }
        return true;
    }

    /**
     * Get an InetAddress for the local host.  A 'best-guess' is made
     * about which InetAddress to return if the local host has more than
     * one InetAddress.  Loopback InetAddresses are avoided if there
     * are other choices, and site-local addresses (eg, 192.168.1.1) are
     * returned in preference to other addresses (including public
     * addresses).  The name of this method comes from the fact that a
     * LAN InetAddress is often returned (eg, 192.168.0.1 or 10.0.0.1).
     * However, a LAN InetAddress is not guaranteed.  To get a list
     * of all the InetAddresses, use the NetworkInterface class.
     * @return the most likely LAN InetAddress assigned to this host.
     *
     * @throws java.net.UnknownHostException In the unlikely event that the local address could not be resolved.
     */
    public static InetAddress getLocalHostLANAddress() throws UnknownHostException {
        try {
            InetAddress candidateAddress = null;
            // Iterate all NICs (network interface cards)...
            for (Enumeration ifaces = NetworkInterface.getNetworkInterfaces(); ifaces.hasMoreElements(); ) {
                NetworkInterface iface = (NetworkInterface) ifaces.nextElement();
                // Iterate all IP addresses assigned to each card...
                for (Enumeration inetAddrs = iface.getInetAddresses(); inetAddrs.hasMoreElements(); ) {
                    InetAddress inetAddr = (InetAddress) inetAddrs.nextElement();
                    if (!inetAddr.isLoopbackAddress()) {

                        if (inetAddr.isSiteLocalAddress()) {
                            // Found non-loopback site-local address. Return it immediately...
                            return inetAddr;
                        }
                        else if (candidateAddress == null) {
                            // Found non-loopback address, but not necessarily site-local.
                            // Store it as a candidate to be returned if site-local address is not subsequently found...
                            candidateAddress = inetAddr;
                            // Note that we don't repeatedly assign non-loopback non-site-local addresses as candidates,
                            // only the first. For subsequent iterations, candidate will be non-null.
                        }
                    }
                }
            }
            if (candidateAddress != null) {
                // We did not find a site-local address, but we found some other non-loopback address.
                // Server might have a non-site-local address assigned to its NIC (or it might be running
                // IPv6 which deprecates the "site-local" concept).
                // Return this non-loopback candidate address...
                return candidateAddress;
            }
            // At this point, we did not find a non-loopback address.
            // Fall back to returning whatever InetAddress.getLocalHost() returns...
            InetAddress jdkSuppliedAddress = InetAddress.getLocalHost();
            if (jdkSuppliedAddress == null) {
                throw new UnknownHostException("The JDK InetAddress.getLocalHost() method unexpectedly returned null.");
            }
            return jdkSuppliedAddress;
        }
        catch (Exception e) {
            UnknownHostException unknownHostException = new UnknownHostException("Failed to determine LAN address: " + e);
            unknownHostException.initCause(e);
            throw unknownHostException;
        }
    }

    public static void cancel() {
        _isCanceled = true;
    }
}
