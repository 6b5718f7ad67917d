/*
 * Holds one message body part: its text, an attachment file name and a stream with the attachment
 * bytes. salvarFicheroAttach copies that stream to ruta plus the name, and EliminarFicheroAttach
 * deletes the same file. Both first check, through estaEnRuta, that the resolved file sits
 * directly in the folder ruta names.
 */
package com.zaldevik.core.mail.objetos;

import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;
import com.zaldevik.core.trace.UtilTrazas;
import com.zaldevik.core.transferObject.ValueObjectBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jdom.Element;

public class cuerpoMensajeTO extends ValueObjectBase {
    
    String nombreFileAttach="";
    String texto="";
    
    InputStream isFileAttache = null;
    
    private ILog logger = null;
    
    public cuerpoMensajeTO(){
        logger = LogFactory.getCoreLog(cuerpoMensajeTO.class.getName());        
    }


    public  Element toJDOM() {
        return null;
    }

    
    
    
    public InputStream getIsFileAttache() {
        return isFileAttache;
    }

    public void setIsFileAttache(InputStream isFileAttache) {
        this.isFileAttache = isFileAttache;
    }

    public String getNombreFileAttach() {
        return nombreFileAttach;
    }

    public void setNombreFileAttach(String nombreFileAttach) {
        this.nombreFileAttach = nombreFileAttach;
    }
    
    /**
     * setIsFileAttache must be called first; a null stream throws NullPointerException, which is
     * not caught here. The stream is read to its end, so a second call creates an empty file.
     */
    public void salvarFicheroAttach(String ruta)
  {
      String destino = ruta+nombreFileAttach;
      File saveFile=new File(destino);
    FileOutputStream out = null;
    try
    {
      if (!estaEnRuta(ruta, saveFile)) {
          throw new IOException("Ruta de fichero no válida: "+saveFile.getPath());
      }
      out = new FileOutputStream(saveFile);

      int c;
      // Copies one byte per read call until read returns -1 at the end of the stream.
      while( (c=isFileAttache.read()) != -1 )
      {
		  out.write(c);
      }
    }catch (FileNotFoundException e) {
        logger.error("No se encontró el fichero "+saveFile.getAbsolutePath()+"\n"+
                  "Error: "+e.getMessage());
    }catch (java.io.IOException e1) {
        UtilTrazas.errorStackTrace(logger,e1);
    }finally {
        try { if (out != null) out.close(); } catch (IOException e2) { UtilTrazas.errorStackTrace(logger,e2); }
    }
     
  }
    
    public String getTexto() {
        return texto;
    }


    public void setTexto(String texto) {
        this.texto = texto;
    }
    
    /**
     * Uses the same ruta-plus-name concatenation as salvarFicheroAttach, so both must get the same
     * ruta to target the same file. A path that fails the folder check is logged and left in
     * place. The boolean from delete is ignored, so a missing file passes silently.
     */
    public void EliminarFicheroAttach(String ruta)
    {
        String destino = ruta+nombreFileAttach;
        File deleteFile=new File(destino);
        try {
            if (!estaEnRuta(ruta, deleteFile)) {
                logger.error("Ruta de fichero no válida: "+deleteFile.getPath());
                return;
            }
        } catch (IOException e) {
            UtilTrazas.errorStackTrace(logger,e);
            return;
        }
        deleteFile.delete();
    }

    /**
     * Appending "_" and taking the parent yields the folder ruta names; for example, "/tmp/adj/"
     * gives /tmp/adj. The attachment's own parent folder must equal it after canonicalization.
     */
    private static boolean estaEnRuta(String ruta, File fichero) throws IOException {
        File base = new File(ruta + "_").getAbsoluteFile().getParentFile();
        File padre = fichero.getAbsoluteFile().getParentFile();
        return base != null && padre != null
                && base.getCanonicalPath().equals(padre.getCanonicalPath());
    }
   
}
