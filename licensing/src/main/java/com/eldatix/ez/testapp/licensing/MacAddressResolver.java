/*
 * Reads the machine's network interfaces and turns each hardware address into a string of hex
 * digits. One shared instance is returned by getInstance(). It keeps no state, so every call reads
 * the interfaces again. The class can be subclassed, as EldaTixLicenseClientTest does to supply an
 * empty address list.
 */
package com.eldatix.ez.testapp.licensing;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Resolves the hardware (MAC) addresses of the running machine, the host ids a license is bound to.
 */
public class MacAddressResolver {

	/**
	 * The instance is created when the class loads.
	 */
	private static final MacAddressResolver INSTANCE = new MacAddressResolver();

	public static MacAddressResolver getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the hardware address of each network interface as upper-case hex digits, for example
	 * "001A2B3C4D5E"; interfaces without a hardware address are skipped.
	 * @throws SocketException if the network interfaces cannot be read.
	 */
	public List<String> getMachineMacAddresses() throws SocketException {
		List<String> macAddresses = new ArrayList<String>();
		for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			byte[] hardwareAddress = networkInterface.getHardwareAddress();
			// Loopback and other interfaces without a hardware address give null or an empty array
			// and add no entry.
			if (hardwareAddress == null || hardwareAddress.length == 0) {
				continue;
			}
			StringBuilder macAddress = new StringBuilder();
			for (byte b : hardwareAddress) {
				// %02X prints a negative byte as unsigned: the byte 0xAB gives "AB", and 0x0A
				// gives "0A". Six bytes make 12 characters with no separators.
				macAddress.append(String.format("%02X", b));
			}
			// The order follows the interface enumeration, and two interfaces with the same
			// address add it twice.
			macAddresses.add(macAddress.toString());
		}
		return macAddresses;
	}
}
