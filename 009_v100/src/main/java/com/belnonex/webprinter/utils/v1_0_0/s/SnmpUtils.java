package com.belnonex.webprinter.utils.v1_0_0.s;

import com.belnonex.webprinter.framework.env.GlobalEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;

public class SnmpUtils {

    /**
     * Where the printers are looked for: addresses separated by commas. When it is not set, the
     * broadcast address of each network this machine is on.
     */
    public static final String DISCOVERY_SETTING = "opm.snmp.discovery.address";

    /**
     * The addresses of the printers that answer within the timeout (ms): one SNMPv1 request for
     * the Host Resources MIB's printer status goes to each discovery address, and every device
     * that answers it with a printer status is a printer. Each address is listed once, in the
     * order of the answers.
     */
    public static List<String> lookupAllPrinterIps(int timeout) throws IOException {
        SnmpUdpServer server = SnmpUdpServer.getInstance();
        List<String> found = Collections.synchronizedList(new ArrayList<>());
        ResponseListener listener = new ResponseListener() {
            @Override
            public <A extends Address> void onResponse(ResponseEvent<A> event) {
                PDU response = event.getResponse();
                if (response != null && response.getErrorStatus() == PDU.noError && response.size() > 0
                        && response.get(0).getOid().startsWith(MIBs.hrPrinterStatus)
                        && event.getPeerAddress() instanceof IpAddress) {
                    String ip = ((IpAddress) event.getPeerAddress()).getInetAddress().getHostAddress();
                    synchronized (found) {
                        if (!found.contains(ip)) {
                            found.add(ip);
                        }
                    }
                }
            }
        };
        List<PDU> requests = new ArrayList<>();
        try {
            for (String address : discoveryAddresses()) {
                PDU pdu = new PDU();
                pdu.setType(PDU.GETNEXT);
                pdu.add(new VariableBinding(MIBs.hrPrinterStatus));
                CommunityTarget<UdpAddress> target = server.target(address, SnmpConstants.version1);
                target.setTimeout(timeout);
                target.setRetries(0);
                // A broadcast is answered by many: the request stays open for all the answers
                // until it is cancelled.
                server.session().send(pdu, target, null, listener);
                requests.add(pdu);
            }
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            for (PDU pdu : requests) {
                server.session().cancel(pdu, listener);
            }
        }
        synchronized (found) {
            return new ArrayList<>(found);
        }
    }

    private static List<String> discoveryAddresses() throws IOException {
        List<String> addresses = new ArrayList<>();
        String setting = GlobalEnvironment.getInstance().get(DISCOVERY_SETTING);
        if (StringUtils.isNotBlank(setting)) {
            for (String address : StringUtils.split(setting, ',')) {
                addresses.add(address.trim());
            }
            return addresses;
        }
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!ni.isUp() || ni.isLoopback()) {
                continue;
            }
            for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                InetAddress broadcast = ia.getBroadcast();
                if (broadcast != null && !addresses.contains(broadcast.getHostAddress())) {
                    addresses.add(broadcast.getHostAddress());
                }
            }
        }
        return addresses;
    }
}
