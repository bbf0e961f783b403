/*
 * Decodes the Base64 text of each konyhanyomparams job and writes it to a printer off the UI
 * thread, over Bluetooth RFCOMM when tipus is 4 or over a TCP socket when tipus is 2. The
 * Bluetooth path strips Hungarian accents to plain ASCII, while the TCP path maps the same letters
 * to single bytes. A job that throws adds its printernev to hibasnyom and the loop moves on to the
 * next job. After doInBackground returns, onPostExecute reads hibasnyom and asztzar to choose
 * which activity method reports the outcome.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Set;
import java.util.UUID;

public class konyhanyomtatas extends AsyncTask<konyhanyomparams, Integer, String>
{
    /**
     * Used both to start the Bluetooth enable request and to receive the outcome in onPostExecute.
     */
    FullscreenActivity activity = null;
    /**
     * Space-separated names of printers whose job threw: failures on "K1" then "K2" give "K1 K2".
     * It is written in doInBackground and read in onPostExecute, which runs on the UI thread after
     * doInBackground returns.
     */
    String hibasnyom = "";
		/**
		 * The one-argument constructor leaves this at -1, which selects the plain report in
		 * onPostExecute; any other value is handed back to the activity.
		 */
		int asztzar = -1;
		
    public konyhanyomtatas(FullscreenActivity activity)
    {
				this.activity = activity;
    }
		public konyhanyomtatas(FullscreenActivity activity, int asztzar)
		{
				this.activity = activity;
				this.asztzar = asztzar;
		}
		
    /**
     * Jobs run in array order, and each one opens, writes and closes its own connection. vissza is
     * never changed, so the result is always empty and outcomes travel only through hibasnyom.
     */
    @Override
    protected String doInBackground(konyhanyomparams... paramss)
    {
				String vissza = "";
				// Anything thrown from the inner catch itself lands here and ends the loop, so the
				// remaining jobs are not sent.
				try {
						for(int i=0; i<paramss.length; i++) {
								// Declared outside the inner try so that its catch can close
								// whichever connection this job opened.
								BluetoothSocket mmSocket = null;
								Socket socket = null;
								try {
										// A job with a tipus other than 4 or 2 falls through both
										// branches and is neither sent nor recorded in hibasnyom.
										if(paramss[i].tipus == 4) // BT
										{
												BluetoothDevice mmDevice = null;
												// On a device without Bluetooth this returns null,
												// so the next line throws and the catch records the
												// job as failed.
												BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
												boolean enabled = mBluetoothAdapter.isEnabled();
												if (!enabled)
												{
														Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
														activity.startActivityForResult(enableBtIntent, 0);
												}
												Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
												// With no bonded devices at all, the job is skipped
												// without an entry in hibasnyom.
												if(pairedDevices.size() > 0) {
														for(BluetoothDevice device : pairedDevices) {
																// The match is on the exact, case-sensitive name. If
																// none matches, mmDevice stays null, creating the
																// socket throws, and the job is recorded as failed.
																if(device.getName().equals(paramss[i].printernev)) {
																		mmDevice = device;
																		break;
																}
														}
														// The standard Serial Port Profile UUID for RFCOMM
														// serial links.
														UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
														mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
														// A running discovery slows RFCOMM connections, so
														// it is stopped before connect.
														mBluetoothAdapter.cancelDiscovery();
														int mmBondState = mmDevice.getBondState();
														// A device that is no longer bonded is skipped,
														// again without an entry in hibasnyom.
														if(mmBondState == BluetoothDevice.BOND_BONDED) {
																mmSocket.connect();
																OutputStream mmOutputStream = mmSocket.getOutputStream();
																// Decoding the bytes to a String lets each accented
																// letter be handled as one char instead of its two
																// UTF-8 bytes.
																byte[] barr = Base64.decode(paramss[i].parama, Base64.DEFAULT);
																String baseh = new String(barr, "UTF-8");
																char[] characters = baseh.toCharArray();
																for (int j=0; j<characters.length; j++) {
																		char c = characters[j];
																		// Hungarian accented letters are printed without accents
																		switch (c) {
																				case (char)193:
																						mmOutputStream.write('A');
																						break;
																				case (char)201:
																						mmOutputStream.write('E');
																						break;
																				case (char)205:
																						mmOutputStream.write('I');
																						break;
																				case (char)211:
																						mmOutputStream.write('O');
																						break;
																				case (char)225:
																						mmOutputStream.write('a');
																						break;
																				case (char)233:
																						mmOutputStream.write('e');
																						break;
																				case (char)237:
																						mmOutputStream.write('i');
																						break;
																				case (char)243:
																						mmOutputStream.write('o');
																						break;
																				// 65533 is the replacement character that String
																				// decoding inserts for malformed UTF-8; it is sent
																				// as a zero byte.
																				case (char)65533:
																						mmOutputStream.write(0);
																						break;
																				case (char)213:
																						mmOutputStream.write('O');
																						break;
																				case (char)214:
																						mmOutputStream.write('O');
																						break;
																				case (char)245:
																						mmOutputStream.write('o');
																						break;
																				case (char)246:
																						mmOutputStream.write('o');
																						break;
																				case (char)336:
																						mmOutputStream.write('O');
																						break;
																				case (char)337:
																						mmOutputStream.write('o');
																						break;
																				case (char)368:
																						mmOutputStream.write('U');
																						break;
																				case (char)369:
																						mmOutputStream.write('u');
																						break;
																				case (char)218:
																						mmOutputStream.write('U');
																						break;
																				case (char)219:
																						mmOutputStream.write('U');
																						break;
																				case (char)220:
																						mmOutputStream.write('U');
																						break;
																				case (char)250:
																						mmOutputStream.write('u');
																						break;
																				case (char)251:
																						mmOutputStream.write('u');
																						break;
																				case (char)252:
																						mmOutputStream.write('u');
																						break;
																				default:
																						// write(int) sends only the low 8 bits, so ASCII
																						// passes through unchanged ('A', 65, goes out as
																						// 65), while an unmapped char above 255 arrives as
																						// its value mod 256.
																						mmOutputStream.write(characters[j]);
																						break;
																		}
																}
																
																// These lines run only after the whole text is
																// written; if a write throws, the catch closes
																// mmSocket instead.
																mmOutputStream.close();
																mmSocket.close();
														}
												}
										}
										else if(paramss[i].tipus == 2) // LAN
										{
												// A non-numeric port throws NumberFormatException
												// here, and an unreachable host times out after 5000
												// ms; both end in the catch as a failed job.
												int port = Integer.parseInt(paramss[i].port);
												InetSocketAddress sockAdr = new InetSocketAddress(paramss[i].ip, port);
												socket = new Socket();
												socket.connect(sockAdr, 5000); // max 5 seconds
												// DataOutputStream.write(int) likewise sends the low
												// 8 bits of each value, so the mapped values below
												// each fit in one byte.
												DataOutputStream outputStream = new DataOutputStream(socket.getOutputStream());
												byte[] barr = Base64.decode(paramss[i].parama, Base64.DEFAULT);
												String baseh = new String(barr, "UTF-8");
												char[] characters = baseh.toCharArray();
												for(int j=0;j<characters.length;j++) {
														// Hungarian accented letters to CP852
														switch (characters[j]) {
																case (char)193:
																		outputStream.write(181);
																		break;
																case (char)201:
																		outputStream.write(144);
																		break;
																case (char)205:
																		outputStream.write(214);
																		break;
																case (char)211:
																		outputStream.write(224);
																		break;
																case (char)225:
																		outputStream.write(160);
																		break;
																case (char)233:
																		outputStream.write(130);
																		break;
																case (char)237:
																		outputStream.write(161);
																		break;
																case (char)243:
																		outputStream.write(162);
																		break;
																case (char)65533:
																		outputStream.write(0);
																		break;
																case (char)213:
																		outputStream.write(138);
																		break;
																case (char)214:
																		outputStream.write(153);
																		break;
																case (char)245:
																		outputStream.write(139);
																		break;
																case (char)246:
																		outputStream.write(148);
																		break;
																// Several letters share one output byte, so the
																// printer cannot tell them apart: 336 and 213 both
																// send 138.
																case (char)336:
																		outputStream.write(138);
																		break;
																case (char)337:
																		outputStream.write(139);
																		break;
																case (char)368:
																		outputStream.write(235);
																		break;
																case (char)369:
																		outputStream.write(251);
																		break;
																case (char)218:
																		outputStream.write(233);
																		break;
																case (char)219:
																		outputStream.write(235);
																		break;
																case (char)220:
																		outputStream.write(154);
																		break;
																case (char)250:
																		outputStream.write(163);
																		break;
																case (char)251:
																		outputStream.write(251);
																		break;
																case (char)252:
																		outputStream.write(129);
																		break;
																default:
																		outputStream.write(characters[j]);
																		break;
														}
												}

												// Shutting down output sends end-of-stream to the
												// peer before the socket is closed.
												socket.shutdownInput();
												socket.shutdownOutput();
												socket.close();

										}
								}catch(Exception e)
								{
										// A failed job lets its printer go
										try {
												// Close errors are ignored so that the printer name
												// is still recorded below.
												if (mmSocket != null) mmSocket.close();
												if (socket != null) socket.close();
										} catch (Exception eclose) {
										}
										// A space is added only between names, so the list never
										// starts with one.
										if (!hibasnyom.equals(""))
												hibasnyom += " ";
										hibasnyom += paramss[i].printernev;
								}
						}
				} catch(Exception e) {
				}
				return vissza;
		}
		
		@Override
		protected void onPostExecute(String result) {
				
				try {
			// Without asztzar, the activity receives the failure title and hibasnyom whatever it
			// holds, even when it is empty.
			if (asztzar == -1)
			{
				activity.semmisemok2("Nyomtatás sikertelen!", hibasnyom);
			} else {
				// An empty hibasnyom, which also covers skipped jobs, counts as success and passes
				// asztzar to stornook; otherwise the failed names go with it to stornosemmisemok2.
				if (hibasnyom.equals(""))
				{
					activity.stornook(asztzar);
				} else {
					activity.stornosemmisemok2("Nyomtatás sikertelen!", hibasnyom, asztzar);
				}
			}
				} catch (Exception e) {
				}
		}
}
