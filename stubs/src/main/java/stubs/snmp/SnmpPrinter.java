/*
 * Stand-in for a network printer's SNMP agent; it is not part of the product. An snmp4j agent on
 * one UDP address that answers SNMPv1 and v2c GET, GETNEXT and GETBULK requests (any community)
 * from the values it holds: standard MIB objects (MIB-II, Host Resources, Printer MIB) by OID.
 *
 * Usage: SnmpPrinter [PORT [ADDRESS]]   (16100 and 127.0.0.1 if none); Ctrl-C stops it.
 */
package stubs.snmp;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.Snmp;
import org.snmp4j.agent.CommandProcessor;
import org.snmp4j.agent.DefaultMOServer;
import org.snmp4j.agent.DuplicateRegistrationException;
import org.snmp4j.agent.mo.ext.StaticMOGroup;
import org.snmp4j.agent.mo.snmp.CoexistenceInfo;
import org.snmp4j.agent.mo.snmp.CoexistenceInfoProvider;
import org.snmp4j.agent.security.VACM;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpPrinter {

	private static final OID ROOT = new OID("1.3.6.1");

	private final DefaultMOServer server = new DefaultMOServer();

	private final Snmp snmp;

	private StaticMOGroup group;

	/**
	 * Listens on the address and port (0: any free port) and answers with these values: an OID
	 * ("1.3.6...") to a String (an octet string), an Integer (an INTEGER) or any snmp4j Variable.
	 */
	public SnmpPrinter(String address, int port, Map<String, Object> values) throws IOException {
		serve(values);
		OctetString engineId = new OctetString(MPv3.createLocalEngineID());
		CommandProcessor processor = new CommandProcessor(engineId);
		processor.addMOServer(server);
		// Any community reads the default context.
		processor.setCoexistenceProvider(new CoexistenceInfoProvider() {
			@Override
			public CoexistenceInfo[] getCoexistenceInfo(OctetString community) {
				return new CoexistenceInfo[] { new CoexistenceInfo(community, engineId, new OctetString()) };
			}

			@Override
			public OctetString getCommunity(OctetString securityName, OctetString contextEngineID, OctetString contextName) {
				return securityName;
			}

			@Override
			public boolean passesFilter(Address address, CoexistenceInfo info) {
				return true;
			}
		});
		processor.setVacm(new VACM() {
			@Override
			public int isAccessAllowed(OctetString context, OctetString securityName, int securityModel, int securityLevel,
					int viewType, OID oid) {
				return viewType == VACM.VIEW_READ ? VACM.VACM_OK : VACM.VACM_NO_ACCESS_ENTRY;
			}

			@Override
			public int isAccessAllowed(OctetString viewName, OID oid) {
				return VACM.VACM_OK;
			}

			@Override
			public OctetString getViewName(OctetString context, OctetString securityName, int securityModel,
					int securityLevel, int viewType) {
				return viewType == VACM.VIEW_READ ? new OctetString("all") : null;
			}
		});
		MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
		dispatcher.addMessageProcessingModel(new MPv1());
		dispatcher.addMessageProcessingModel(new MPv2c());
		snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping(new UdpAddress(address + "/" + port)));
		snmp.addCommandResponder(processor);
		snmp.listen();
	}

	/**
	 * From now on answers with these values instead.
	 */
	public synchronized void serve(Map<String, Object> values) {
		TreeMap<OID, Variable> sorted = new TreeMap<>();
		for (Map.Entry<String, Object> e : values.entrySet()) {
			Object v = e.getValue();
			sorted.put(new OID(e.getKey()), v instanceof Variable ? (Variable) v
					: v instanceof Integer ? new Integer32((Integer) v) : new OctetString(String.valueOf(v)));
		}
		VariableBinding[] vbs = new VariableBinding[sorted.size()];
		int i = 0;
		for (Map.Entry<OID, Variable> e : sorted.entrySet()) {
			vbs[i++] = new VariableBinding(e.getKey(), e.getValue());
		}
		if (group != null) {
			server.unregister(group, null);
		}
		group = new StaticMOGroup(ROOT, vbs);
		try {
			server.register(group, null);
		} catch (DuplicateRegistrationException e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return ((UdpAddress) snmp.getMessageDispatcher().getTransportMappings().iterator().next().getListenAddress()).getPort();
	}

	public void stop() throws IOException {
		snmp.close();
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 16100;
		String address = args.length > 1 ? args[1] : "127.0.0.1";
		Map<String, Object> values = new TreeMap<>();
		values.put("1.3.6.1.2.1.1.1.0", "HP ETHERNET MULTI-ENVIRONMENT");
		values.put("1.3.6.1.2.1.1.5.0", "NPI2B4C5D");
		values.put("1.3.6.1.2.1.2.2.1.6.1", OctetString.fromHexString("a0:b3:cc:2b:4c:5d"));
		values.put("1.3.6.1.2.1.25.3.2.1.3.1", "HP LaserJet Pro M404dn");
		values.put("1.3.6.1.2.1.25.3.5.1.1.1", 3); // hrPrinterStatus: idle
		values.put("1.3.6.1.2.1.43.5.1.1.17.1", "PHBQC12345");
		values.put("1.3.6.1.2.1.43.10.2.1.4.1.1", new Counter32(18342)); // prtMarkerLifeCount
		values.put("1.3.6.1.2.1.43.11.1.1.3.1.1", 1); // the black toner
		values.put("1.3.6.1.2.1.43.11.1.1.4.1.1", 3);
		values.put("1.3.6.1.2.1.43.11.1.1.5.1.1", 3);
		values.put("1.3.6.1.2.1.43.11.1.1.6.1.1", "Black Cartridge HP CF259A");
		values.put("1.3.6.1.2.1.43.11.1.1.8.1.1", 100);
		values.put("1.3.6.1.2.1.43.11.1.1.9.1.1", 12);
		values.put("1.3.6.1.2.1.43.12.1.1.4.1.1", "black");
		values.put("1.3.6.1.2.1.43.18.1.1.2.1.1", 4); // an alert: the toner is almost empty, a warning
		values.put("1.3.6.1.2.1.43.18.1.1.3.1.1", 3);
		values.put("1.3.6.1.2.1.43.18.1.1.7.1.1", 1104);
		values.put("1.3.6.1.2.1.43.18.1.1.8.1.1", "Black cartridge low");
		values.put("1.3.6.1.4.1.2699.1.2.1.2.1.1.3.1", "MFG:HP;MDL:LaserJet Pro M404dn;CMD:PCL,PJL,POSTSCRIPT;CLS:PRINTER;");
		values.put("1.3.6.1.4.1.11.2.3.9.4.2.1.4.1.2.5.0", new Counter32(18342)); // the maker's own page counter
		SnmpPrinter printer = new SnmpPrinter(address, port, values);
		System.out.println("SNMP printer stand-in: udp " + address + "/" + printer.port());
		// snmp4j's listening thread is a daemon: wait here until Ctrl-C.
		Thread.currentThread().join();
	}
}
