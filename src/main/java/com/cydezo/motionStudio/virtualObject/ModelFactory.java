/*
 * Builds models from text lines of vertex ("v", "vt", "vn") and face ("f") records, or takes
 * ready-made models, compiles each one and files it under an integer key handed out upward from 0.
 * Callers keep the key to fetch or delete one model, while draw, setOrientation and setLocation
 * reach every stored model in key order. Negative returns are error codes: -1 for a missing or
 * unreadable stream, -2 once 65536 keys are issued, -3 for a vertex of the wrong size and -4 for a
 * face with fewer than three corners.
 */
package com.cydezo.motionStudio.virtualObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.TreeMap;
import java.util.logging.Logger;

import org.apache.commons.math.geometry.Rotation;
import org.apache.commons.math.geometry.Vector3D;

public class ModelFactory {
	private static Logger log_ = Logger.getLogger(ModelFactory.class.getName());
	/**
	 * Next key to hand out; it only grows, so keys freed by deleteModel are not reused until
	 * cleanup sets it back to 0.
	 */
	private int key_ = 0;
	private TreeMap<Integer, Model> modelMap_ = new TreeMap<Integer, Model>();
	public int modelFromFile(InputStream fileStream) {
		// Keys run 0 through 65535; once that many have been issued, loads fail even if models
		// have since been deleted.
		if (key_ >= 65536) {
			log_.info("Too many objects stored.");
			return -2;
		}
		if (fileStream == null) {
			log_.info("Model " + fileStream + " not found.  Not loading...");
			return -1;
		}

		InputStreamReader reader = new InputStreamReader(fileStream);
		BufferedReader buf = new BufferedReader(reader);
		FileModel m = new FileModel();
		try
		{
			String s = buf.readLine();
			while (s != null) {
				// Fields come from the trimmed line, but the prefix tests below use the raw line,
				// so a line starting with whitespace matches no branch and is skipped. Non-numeric
				// fields make parseFloat or parseInt throw, and that exception is not caught here.
				String[] fields = s.trim().split("\\s+");
				if (!(s.startsWith("#"))) {
					// Covers "v", "vt" and "vn" alike; each must carry exactly three numbers, except
					// that a "vt" line may carry two, its third coordinate then being 0.
					if (s.startsWith("v")) {
						if (fields.length != 4 && !(fields[0].equals("vt") && fields.length == 3)) {
							log_.info("File had a non-3d vertex.  Not parsing...");
							m.cleanup();
							return -3;
						}
						if (fields[0].equals("v")) {
							m.addVertex(Float.parseFloat(fields[1]),
										Float.parseFloat(fields[2]),
										Float.parseFloat(fields[3]));
						}
						else if (fields[0].equals("vt")) {
							m.addVertexTexture(Float.parseFloat(fields[1]),
												Float.parseFloat(fields[2]),
												fields.length > 3 ? Float.parseFloat(fields[3]) : 0f);
						}
						else if (fields[0].equals("vn")) {
							m.addVertexNormal(Float.parseFloat(fields[1]),
											   Float.parseFloat(fields[2]),
											   Float.parseFloat(fields[3]));
						}
					} else if (s.startsWith("f")) {
						boolean badFace = false;

						if (fields.length >= 4) { 
							m.newFace();
							for (int i = 1; i < fields.length; ++i) {
								// Each corner token is index[/texture[/normal]] with 1-based
								// numbers; each number is made 0-based and an empty slot stays
								// null, e.g. "3//5" gives {2, null, 4}.
								Integer[] data = {null, null, null};
								String[] faceParts = fields[i].split("\\/");
								for (int j = 0; j < 3 && j < faceParts.length; ++j) {
									if (!faceParts[j].equals("")) {
										data[j] = Integer.parseInt(faceParts[j]) - 1;
									}
								}
								m.addPoint(data[0], data[1], data[2]);
							}
						} else {
							log_.info("File had a small face.");
							badFace = true;
						}
						if (badFace) return -4;
					}
				}
				s = buf.readLine();
			}
		}
		catch (IOException io) {
			log_.info("Could not read from model " + fileStream + ".  Not loading...");
			return -1;
		}
		m.compile();
		modelMap_.put(key_, m);
		return key_++;
	}

	public void cleanup() {
		for (Model m : modelMap_.values()) {
			m.cleanup();
		}
		modelMap_.clear();
		key_ = 0;
	}

	public Model getModel(int key) {
		return modelMap_.get(key);
	}

	public void deleteModel(int key) {
		Model m = modelMap_.get(key);
		if (m != null) {
			m.cleanup();
			modelMap_.remove(key);
		}
	}

	public void draw() {
		for (Model m : modelMap_.values()) {
			m.draw();
		}
	}

	public void setOrientation(Rotation q) {
		for (Model m : modelMap_.values()) {
			m.setOrientation(q);
		}
	}

	public void setLocation(Vector3D r) {
		for (Model m : modelMap_.values()) {
			m.setLocation(r);
		}
	}
	public int add(Model m) {
		if (key_ >= 65536) {
			log_.info("Too many objects stored.");
			return -2;
		}
		m.compile();
		modelMap_.put(key_, m);
		return key_++;
	}
}
