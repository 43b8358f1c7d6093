/*
 * Command-line tool that encrypts a model's .obj file and its matching .mtl file into .hc4 files
 * through ARCFOURIStream, using a fixed key and no initial vector. The obj is first copied to
 * temp.obj with its mtllib lines pointed at the encrypted material file, then that copy and the
 * mtl are each streamed through the cipher into their destinations. decrypt wraps a stream with
 * the same key and empty vector, rebuilding the keystream and so reversing the XOR. Failures are
 * reported on the console logger and end the run without throwing.
 */
package com.cydezo.util.arcfour;

import com.cydezo.util.logging.ConsoleLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CLIEncryptHc4 {

				/**
				 * Shared by the constructor and decrypt; changing it leaves earlier .hc4 files
				 * unreadable through decrypt.
				 */
				private static final byte[] KEY = { 0x5A, 0x11, 0x5B, 0x32, 0x45, 0x12, 0x2C, 0x72, 0x08, 0x5A,
																																0x08, 0x52, 0x17, 0x35, 0x2B, 0x6C };
	private static Logger sysout_ = ConsoleLogger.getSysoutLogger();
				private static final String USAGE = "usage: java -jar CLIEncryptHc4.jar objFile\n"
																																				+ " objFile - the model object file, must end with '.obj'.\n It is assumed the material file has the same filepath and\n filename as objFile, but ending with '.mtl' instead of '.obj'. \n"
																																				+ " The obj and mtl files are encrypted into files ending with '.hc4'.\n"
																																				+ "\n";

				/**
				 * All work runs in the constructor; main ensures args[0] exists.
				 */
				protected CLIEncryptHc4(String[] args) {
								sysout_.log(Level.INFO, "args " + args[0].toString() + "\n");
								String srcObjFilename = args[0].trim();
								if (!srcObjFilename.endsWith(".obj")) {
												sysout_.log(Level.INFO, "Object file must end with .obj.\n");
												return;
								}
								// For car.obj this gives car.mtl as source and carObj.hc4 and
								// carMtl.hc4 as destinations.
								String srcMtlFilename = srcObjFilename.replaceAll(".obj$", ".mtl");
								String dstObjFilename = srcObjFilename.replaceAll(".obj$", "Obj.hc4");
								String dstMtlFilename = srcObjFilename.replaceAll(".obj$", "Mtl.hc4");
								File srcObj = new File(srcObjFilename);
								File srcMtl = new File(srcMtlFilename);
								File dstObj = new File(dstObjFilename);
								File dstMtl = new File(dstMtlFilename);
								// Resolved against the working directory and not deleted after
								// encryption.
								File tempObj = new File("temp.obj");
								if (!srcObj.exists() || !srcObj.canRead()) {
												sysout_.log(Level.INFO, "Object source file "
																																				+ srcObj.getAbsoluteFile() + " not readable.\n");
												return;
								}
								if (!srcMtl.exists() || !srcMtl.canRead()) {
												sysout_.log(Level.INFO, "Materials source file "
																																				+ srcMtl.getAbsoluteFile() + " not readable.\n");
												return;
								}
								// A missing destination passes; only an existing, unwritable one
								// stops the run.
								if (dstObj.exists() && !dstObj.canWrite()) {
												sysout_.log(Level.INFO, "Object destination file "
																																				+ dstObj.getAbsoluteFile() + " not writeable.\n");
												return;
								}
								if (dstMtl.exists() && !dstMtl.canWrite()) {
												sysout_.log(Level.INFO, "Materials destination file "
																																				+ dstMtl.getAbsoluteFile() + " not writeable.\n");
												return;
								}
								if (tempObj.exists() && !tempObj.canWrite()) {
												sysout_.log(Level.INFO, "Temporary object file not writeable.\n");
												return;
								}
								try {
												// create new obj modified for decrypting
												BufferedReader reader =
																								new BufferedReader(new InputStreamReader(new FileInputStream(
																																																																						srcObj)));
												BufferedWriter writer = new BufferedWriter(new FileWriter(tempObj));
												String line;
												while ((line = reader.readLine()) != null) {
																// if mtl line, change material library name
																if (line.startsWith("mtllib ")) {
																				// Turns "mtllib car.mtl" into "mtllib carMtl.hc4",
																				// matching the encrypted material file's name.
																				line = line.replaceAll(".mtl", "Mtl.hc4");
																}
																writer.write(line);
																writer.newLine();
												}
												writer.close();
								} catch (IOException e) {
												sysout_.log(Level.INFO, "IO exception.\n");
												return;
								}
								try {
												OutputStream dst =
																								new BufferedOutputStream(new FileOutputStream(dstObj));
												InputStream src =
																								new BufferedInputStream(
																																																			new FileInputStream(tempObj));

												// With ivSize 0 and discard 0 the keystream depends
												// only on KEY, which is what lets decrypt rebuild it
												// without a stored vector.
												ARCFOURIStream arc = new ARCFOURIStream(src, KEY, 0, 0);

												// Each read returns the source byte XORed with the
												// next keystream byte, copied while the buffered
												// source reports bytes available.
												while (arc.available() > 0) {
																dst.write(arc.read());
												}
												dst.close();
								} catch (IOException e) {
												sysout_.log(Level.INFO, "IO exception.\n");
												return;
								}
								sysout_.log(Level.INFO, "OBJ file encrtypted to"
																												+ dstObj.getAbsoluteFile() + "  \n");
								try {
												OutputStream dst =
																								new BufferedOutputStream(
																																																			new FileOutputStream(dstMtl));
												InputStream src =
																								new BufferedInputStream(new FileInputStream(srcMtl));
												// A fresh stream restarts the keystream, so the mtl
												// is encrypted independently and decrypt can open
												// either file on its own.
												ARCFOURIStream arc = new ARCFOURIStream(src, KEY, 0, 0);
												while (arc.available() > 0) {
																dst.write(arc.read());
												}
												dst.close();
								} catch (IOException e) {
												sysout_.log(Level.INFO, "IO exception.\n");
												return;
								}
								sysout_.log(Level.INFO, "MTL file encrtypted to"
																												+ dstMtl.getAbsoluteFile() + "  \n");
				}

				/**
				* Main application method.
				*/
				public static void main(String[] args) {
								// Any count other than one prints usage and touches no files.
								if (args.length != 1) {
												sysout_.log(Level.INFO, USAGE);
												return;
								}
								new CLIEncryptHc4(args);

				}

				/** Wraps an encrypted .hc4 stream in a stream that decrypts it. */
				public static InputStream decrypt(InputStream hc4Stream) {
								// XOR with the same keystream undoes itself, so reading through
								// this wrapper yields the original bytes.
								ARCFOURIStream arc = new ARCFOURIStream(hc4Stream, KEY, 0, 0);
								return arc;

				}
}
