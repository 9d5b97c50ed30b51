^XA
^FO40,40^A0N,40,40^FDShip to: {name}^FS
^FO40,100^BCN,80,Y,N,N^FD{code}^FS
^XZ
